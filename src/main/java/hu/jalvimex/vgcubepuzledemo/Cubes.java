/*
 * Models a 3x3x3 sliding puzzle: 26 movable cubes and one gap (id 13, solved at the centre) on
 * positions x, y, z in -1..1. A state is a 27-character string: the character at position index
 * (x+1)*9 + (y+1)*3 + (1-z) is 'A' plus the id found there, so the solved state is startup. The
 * constructor shuffles with mixCubesNew, then builds the coordinate grid and one Cube mesh per id
 * at offsets into shared vertex, normal and color arrays. colorized moves a cube into the adjacent
 * gap or recolors it, while check and checkPractise compare the grid with the solved state and
 * with recorded states.
 */
package hu.jalvimex.vgcubepuzledemo;

import hu.jalvimex.android.data.UserData;
import hu.jalvimex.android.util.Cube;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class Cubes implements Serializable{
    private static final long serialVersionUID = -8094181884782001915L;
    /**
     * One mesh for each id except 13, stored in slot order: id c goes in slot c when below 13 and
     * in slot c - 1 when above.
     */
    Cube[] cubes = new Cube[26];
    static final String TAG = "colorized";
    static final String TAG1 = "move";

    /**

     * colors for the cube's six sides

     */

    static final int BOTTOM_COLOR = 0xFF00FF;                                // BOTTOM SIDE


    static final int TOP_COLOR = 0xFFFF; // TOP SIDE


    /**
     * Used for every face that is not on the outside at the cube's home position.
     */
    static final int OTHER_COLOR = 0x777777;

    static final int RIGHT_COLOR = 0xFF00;                                // RIGHT SIDE

    static final int FRONT_COLOR = 0xFF0000;                            // FRONT SIDE


    static final int LEFT_COLOR = 0xFFFF00;                                // LEFT SIDE


    static final int BACK_COLOR = 0xFF;



    /**
     * Indexed [x+1][y+1][1-z], which flattens to the same position index as cubeIndex; each entry
     * holds the id now there and the face colors of that id's home.
     */
    private Point3d[][][] coordinate = new Point3d[3][3][3];

    /**
     * Counts moves made in colorized.
     */
    int steps;

    /**
     * Shuffled state string built by mixCubesNew and passed to UserData.
     */
    String init = null;

    /**
     * The gap; its x, y, z track where the empty slot currently is.
     */
    private Point3d whole;



    /**
     * Practice history: index 0 is the solved state, then each state along the shuffle, then
     * states the player reaches. Set only when mixCubesNew runs in practice mode.
     */
    private ArrayList<String> ids;

    /**
     * 'A' to 'Z' and then '[' ('A' + 26), so position i holds id i.
     */
    String startup = "ABCDEFGHIJKLMNOPQRSTUVWXYZ[";



    public Cubes() {}



    /**
     * Shuffles first, then walks the 27 positions of init. For position i holding id c, the faces
     * are colored from c's home position, so each cube keeps its solved colors wherever it lies.
     */
    public Cubes(int steps, float[] cubeVertecis, float[] cubeNormal, float[] cubeColors) {
        mixCubesNew(steps);



        for (int i = 0; i < init.length(); i++) {


            // Home of id c; id 0 decodes to (-1,-1,1), so its left, bottom and front faces get
            // color.
            Point3dCheck pos = cubeIndex(init.charAt(i)-'A');
            int x = pos.x;
            int y = pos.y;
            int z = pos.z;
            Point3dCheck et = cubeIndex(i);
            int c = init.charAt(i)-'A';

            coordinate[et.x+1][et.y+1][1-et.z] = new Point3d(et.x, et.y, et.z, c,

                    z==-1?BACK_COLOR:OTHER_COLOR,

                    x==-1?LEFT_COLOR:OTHER_COLOR,

                    x ==1?RIGHT_COLOR:OTHER_COLOR,

                    y== 1?TOP_COLOR:OTHER_COLOR,

                    y==-1?BOTTOM_COLOR:OTHER_COLOR,

                    z==1?FRONT_COLOR:OTHER_COLOR);

            // Slot cc uses offsets 108*cc into the vertex arrays and 144*cc into the color array;
            // id 20 is slot 19, at offsets 2052 and 2736.
            if (c != 13) {
              int cc = c;
              if (c > 13) {
               cc = c - 1;
              }
              cubes[cc] = new Cube(cubeVertecis,cubeNormal,cubeColors, 108*cc,144*cc,et.x*0.5f, et.y*0.5f, et.z*0.5f, 0.48f,

                      0.48f,

                      0.48f,

                      z==-1?BACK_COLOR:OTHER_COLOR,

                      x==-1?LEFT_COLOR:OTHER_COLOR,

                      x ==1?RIGHT_COLOR:OTHER_COLOR,

                      y== 1?TOP_COLOR:OTHER_COLOR,

                      y==-1?BOTTOM_COLOR:OTHER_COLOR,

                      z==1?FRONT_COLOR:OTHER_COLOR,c);

            } else {

                // Id 13 gets no mesh; whole is a separate Point3d placed at position i.
                whole = coordinate[et.x+1][et.y+1][1-et.z].newPoint3d(13);

                whole.x = et.x;

                whole.y = et.y;

                whole.z = et.z;

            }

        }

    }



    /**
     * Disorder score: the sum, over every id except the gap ('N' is 'A' + 13), of the squared
     * distance between where it sits and its home. The solved string scores 0; 'B' at position 0
     * adds 1, since (-1,-1,1) and (-1,-1,0) differ by 1 in z.
     */
    public int value(String init) {
        int retValue = 0;

        char[] buff = init.toCharArray();

        for (int i=0; i<buff.length; i++) {


            Point3dCheck pe = cubeIndex(i);

            if (buff[i] == 'N')


                continue;


            Point3dCheck pt = cubeIndex(buff[i] - 'A');


            retValue = retValue + ((pt.x - pe.x)*(pt.x - pe.x) + (pt.y - pe.y)*(pt.y - pe.y) + (pt.z - pe.z)*(pt.z - pe.z));

        }
        return retValue;

    }



    /**
     * Random walk of the gap from the centre: one free opening move, then steps - 1 further moves.
     * Each later move must not lower value's score and must not reach a state already in good.
     * When no candidate qualifies, the whole shuffle restarts from startup by recursion.
     */
    public boolean mixCubesNew(final int steps) {
        HashMap<String, Integer> good = new HashMap<>();

        init = startup;

        if (UserData.isPractis()) {

            ids = new ArrayList<String>();

            ids.add(init);

        }



        // Generation number stored with each accepted state; only the keys of good are read.
        int gen = steps + 1;



        Random rnd = new Random();



        // Local tracker, separate from the field; after each accepted move it holds the gap's
        // previous position while e holds the current one.
        Point3dCheck whole = new Point3dCheck(0,0,0); // START POSITION


        // per stays (0,0,0) throughout, so below a candidate equal to the centre is skipped.
        Point3dCheck per = new Point3dCheck(0,0,0);



        Point3dCheck e = null;



        // nextInt() % 3 gives -2..2: ±2 picks z, ±1 picks y and 0 picks x. Then nextInt() % 2 == 0
        // steps by -1, anything else by +1.
        switch (rnd.nextInt() % 3) {


            case 2:

            case -2:


                e = new Point3dCheck(whole.x,whole.y, whole.z+((rnd.nextInt() % 2)==0?-1:1));


                break;

            case 1:

            case -1:


                e = new Point3dCheck(whole.x, whole.y+((rnd.nextInt() % 2)==0?-1:1),whole.z);


                break;

            case 0:


                e = new Point3dCheck(whole.x+((rnd.nextInt() % 2)==0?-1:1), whole.y,whole.z);


                break;


        }



        char[] buff = init.toCharArray();



        // Swapping the two characters moves the gap: 'N' goes from the centre to e, and the id at
        // e goes to the centre.
        char cs = buff[cubeIndex(whole.x, whole.y, whole.z)];


        buff[cubeIndex(whole.x, whole.y, whole.z)] = buff[cubeIndex(e.x, e.y, e.z)];


        buff[cubeIndex(e.x, e.y, e.z)] = cs;


        init = String.valueOf(buff);


        if (UserData.isPractis()) {


            ids.add(init);


        }


        good.put(init, 1);


        // The opening move has already used one step. With steps 1 the loop is skipped and true is
        // returned; with steps 0 count starts at -1 and false is returned, though one move was
        // made.
        int count = steps - 1;

        int value = value(init);


        while (count > 0) {


            ArrayList<Point3dCheck> possibilities = new ArrayList<>();


            // From an edge coordinate (±1) only 0 is allowed, from 0 both -1 and 1, so every
            // candidate stays inside the grid one step along x.
            for (int x=-1;x<2;x++) {


                if (x == e.x)


                    continue;


                if (Math.abs(e.x) == 1 && x != 0)


                    continue;

                if (x != per.x || e.y != per.y || e.z != per.z) {

                    Point3dCheck newval = new Point3dCheck(x,e.y,e.z);

                    int diff = 0;


                    diff += (newval.x - e.x < 0 ? e.x - newval.x : newval.x - e.x);


                    diff += (newval.y - e.y < 0 ? e.y - newval.y : newval.y - e.y);


                    diff += (newval.z - e.z < 0 ? e.z - newval.z : newval.z - e.z);



                    if (diff == 1) {


                        possibilities.add(newval);

                    }
                }
            }


            for (int y=-1;y<2;y++) {


                if (y == e.y)


                    continue;


                if (Math.abs(e.y) == 1 && y != 0)


                    continue;

                if (e.x != per.x || y != per.y || e.z != per.z) {

                    Point3dCheck newval = new Point3dCheck(e.x,y,e.z);


                    int diff = 0;



                    diff += (newval.x - e.x < 0 ? e.x - newval.x : newval.x - e.x);


                    diff += (newval.y - e.y < 0 ? e.y - newval.y : newval.y - e.y);


                    diff += (newval.z - e.z < 0 ? e.z - newval.z : newval.z - e.z);



                    if (diff == 1) {


                        boolean find = false;


                        for (int i = 0; i < possibilities.size(); i++) {


                            if (newval.x == possibilities.get(i).x &&

                                    newval.y == possibilities.get(i).y &&

                                    newval.z == possibilities.get(i).z) {


                                find = true;


                                break;


                            }


                        }


                        if (!find) {


                            possibilities.add(newval);

                        }


                    }


                }


            }


            for (int z=-1;z<2;z++) {


                if (z == e.z)


                    continue;


                if (Math.abs(e.z) == 1 && z != 0)


                    continue;

                if (e.x != per.x || e.y != per.y || z != per.z) {

                    Point3dCheck newval = new Point3dCheck(e.x,e.y,z);


                    int diff = 0;


                    diff += (newval.x - e.x < 0 ? e.x - newval.x : newval.x - e.x);


                    diff += (newval.y - e.y < 0 ? e.y - newval.y : newval.y - e.y);


                    diff += (newval.z - e.z < 0 ? e.z - newval.z : newval.z - e.z);



                    if (diff == 1) {


                        boolean find = false;


                        for (int i = 0; i < possibilities.size(); i++) {


                            if (newval.x == possibilities.get(i).x &&

                                    newval.y == possibilities.get(i).y &&

                                    newval.z == possibilities.get(i).z) {


                                find = true;


                                break;


                            }


                        }


                        if (!find) {


                            possibilities.add(newval);

                        }


                    }


                }


            }

            if (possibilities.size() == 0) {

                return mixCubesNew(steps);

            }
            while (possibilities.size() > 0) {


                // Picks a candidate at random; a rejected one is removed and another is drawn.
                int chouse = rnd.nextInt(99) % possibilities.size();


                Point3dCheck w3d = possibilities.get(chouse);



                char[] buff1 = init.toCharArray();



                char cs1 = buff1[cubeIndex(e.x, e.y, e.z)];


                buff1[cubeIndex(e.x, e.y, e.z)] = buff1[cubeIndex(w3d.x, w3d.y, w3d.z)];


                buff1[cubeIndex(w3d.x, w3d.y, w3d.z)] = cs1;


                String newInit = String.valueOf(buff1);


                int newvalue = value(newInit);



                // A lower score means closer to solved, so the move is rejected; a value of 8
                // against a newvalue of 6 drops the candidate.
                if (value > newvalue) {
                    if (possibilities.size() > 0) {

                    possibilities.remove(chouse);

                        continue;
                    } else break;

                }


                if (good.containsKey(newInit)) {


                    if (possibilities.size() > 0) {

                        possibilities.remove(chouse);

                        continue;
                    } else break;

                }


                // Accepted: the gap moves to w3d, its old position goes into whole, and the score
                // is recomputed for the next round.
                good.put(newInit, gen);
                gen ++;


                whole.x = e.x;


                whole.y = e.y;


                whole.z = e.z;
                e.x = w3d.x;


                e.y = w3d.y;


                e.z = w3d.z;




                init = newInit;


                if (UserData.isPractis()) {


                    ids.add(init);


                }


                count --;


                value = value(init);


                break;


            }
            // Every candidate was rejected, so the shuffle starts over.
            if (possibilities.size() == 0) {

                return mixCubesNew(steps);
            }
        }

        // Stored even when false is returned.
        UserData.setInit(init);
        return count == 0;
    }



    /**
     * (0,0,0) gives 1 + 9 + 3 = 13, and (1,1,-1) gives 2 + 18 + 6 = 26.
     */
    private  int cubeIndex (int x, int y, int z)  {




        return (z-1)*(-1) + (x+1)*3*3 + (y+1)*3;


    }


    /**
     * Inverse of the other cubeIndex: 13 gives 1, 1, 1 before shifting, then (0,0,0).
     */
    private  Point3dCheck cubeIndex (int index)  {


        int x,y,z;
        x = (index / 9);


        y = (index - (x*9)) / 3;


        z = index - (x*9) - (y*3);




        x --;


        y --;


        z = 1 - z;


        return new Point3dCheck(x,y,z);


    }






    /**
     * Finds the mesh offsets and grid position of id _id. When pressed and selected with the cube
     * exactly one step from the gap, the cube swaps with the gap, its mesh moves, the changed
     * slices are copied into the buffers, and the method returns. Otherwise only its colors are
     * rewritten, at 0.7 brightness or at full brightness while btnPressed.
     */
    public void colorized (float[] cubeVertecis, FloatBuffer cubeVertexData, float[] cubeNormal, FloatBuffer cubeNormalData, float[] cubeColors, FloatBuffer cubeColorData, int _id, boolean btnPressed, boolean onSelected) {

        float ratio = 0.7f;

        if (btnPressed) ratio = 1.0f;



        int index = 0;

        int color_index = 0;



        // Adds up the offsets of the slots before _id, so with cubes in slot order this gives 108
        // and 144 times the slot.
        for (int i = 0; i < cubes.length; i++) {


            if (cubes[i].getId() == _id)


                break;



            if (cubes[i].getId() != 13)
            {


            index = index + 108;

                color_index = color_index + 144;

            }


        }



        int gid = 0, hid = 0, iid = 0;

        boolean bsm = false;

        int stepcnt = 0;

        for (int g=0;g<3;g++)
        {


            for (int h=0;h<3;h++)


            {


                for (int i=0;i<3;i++)


                {


                    if (coordinate[g][h][i].id == _id)


                    {


                        gid = g;


                        hid = h;


                        iid = i;


                        bsm = true;


                        break;


                    }


                }


                if (bsm) break;


            }


            if (bsm) break;


        }



        // stepcnt is the Manhattan distance to the gap, and only 1 moves. With the gap at (0,0,0),
        // a cube at (1,0,0) gives 1, while one at (1,1,0) gives 2 and stays.
        if (bsm && btnPressed && onSelected) {

            stepcnt = whole.x-coordinate[gid][hid][iid].x < 0 ? coordinate[gid][hid][iid].x-whole.x : whole.x-coordinate[gid][hid][iid].x;

            stepcnt += whole.y-coordinate[gid][hid][iid].y < 0 ? coordinate[gid][hid][iid].y-whole.y : whole.y-coordinate[gid][hid][iid].y;


            stepcnt += whole.z-coordinate[gid][hid][iid].z < 0 ? coordinate[gid][hid][iid].z-whole.z : whole.z-coordinate[gid][hid][iid].z;



            if (stepcnt < 2 && stepcnt != 0) {


                // The first move starts the timer when not in practice mode.
                if (!CubePuzle.startedTimer && !UserData.isPractis()) TouchSurfaceView.checkTimer();

                int _x = whole.x;

                int _y = whole.y;

                int _z = whole.z;


                whole.x = coordinate[gid][hid][iid].x;


                whole.y = coordinate[gid][hid][iid].y;


                whole.z = coordinate[gid][hid][iid].z;

                // The gap's old position now holds _id with that cube's face colors, and the mesh
                // is rebuilt there at half-unit spacing.
                coordinate[_x+1][_y+1][1-_z].setPoint3d(_x,_y,_z, _id, coordinate[gid][hid][iid].back,


                        coordinate[gid][hid][iid].left, coordinate[gid][hid][iid].right, coordinate[gid][hid][iid].top,


                        coordinate[gid][hid][iid].bottom, coordinate[gid][hid][iid].front);



                // Same slot mapping as the constructor: ids below 13 keep their own slot, higher
                // ids use one less.
                if (_id < 14)
                {
                    cubes[_id].setCube(cubeVertecis,cubeNormal,index, _x*0.5f, _y*0.5f, _z*0.5f, 0.48f,


                            0.48f,


                            0.48f);

                } else {
                    cubes[_id-1].setCube(cubeVertecis,cubeNormal,index, _x*0.5f, _y*0.5f, _z*0.5f, 0.48f,


                            0.48f,


                            0.48f);
                }

                whole.setPoint3d(whole.x, whole.y, whole.z, 13, whole.back,

                        whole.left, whole.right, whole.top,

                        whole.bottom, whole.front);

                // The cube's old position becomes the gap.
                coordinate[gid][hid][iid].setPoint3d(whole.x, whole.y, whole.z, 13,


                        whole.back, whole.left, whole.right, whole.top,


                        whole.bottom, whole.front);

                ((Buffer) cubeVertexData).position(index);
                // Only the moved cube's slices are copied: 108 vertex and normal floats from
                // index, and 144 color floats from color_index.
                cubeVertexData.put(cubeVertecis, index,108);

                ((Buffer) cubeNormalData).position(index);
                cubeNormalData.put(cubeNormal, index,108);

                ((Buffer) cubeColorData).position(color_index);
                cubeColorData.put(cubeColors, color_index,144);

                steps ++;


                return;


            }



        }


        // If _id is not in the grid, gid, hid and iid stay 0 and the colors of coordinate[0][0][0]
        // are written. Faces are written back, right, front, left, top, bottom, each advancing 24
        // floats, 144 in all.
        color_index = setColor(cubeColorData, color_index, coordinate[gid][hid][iid].back, ratio);
        color_index = setColor(cubeColorData, color_index, coordinate[gid][hid][iid].right, ratio);
        color_index = setColor(cubeColorData, color_index, coordinate[gid][hid][iid].front, ratio);
        color_index = setColor(cubeColorData, color_index, coordinate[gid][hid][iid].left, ratio);
        color_index = setColor(cubeColorData, color_index, coordinate[gid][hid][iid].top, ratio);
        setColor(cubeColorData, color_index, coordinate[gid][hid][iid].bottom, ratio);

    }

    /**
     * Writes one color to 6 vertices as R, G, B at absolute indexes, skips the fourth float, and
     * returns the start index plus 24. 0xFF0000 with ratio 0.7 writes 0.7, 0, 0. Absolute puts
     * leave the buffer position unchanged.
     */
    private int setColor (FloatBuffer cubeColorData, int color_index, int color, float ratio) {

        for (int j = 0; j < 6; j++)
        {
            cubeColorData.put(color_index++, ((float) ((color >> 16) & 0xFF) / 255.0f) * ratio);   //  R

            cubeColorData.put(color_index++, ((float) ((color >> 8) & 0xFF) / 255.0f) * ratio);    //  G

            cubeColorData.put(color_index++, (float) (color & 0xFF) / 255.0f  * ratio);             //  B

            color_index++;
        }
        return color_index;
    }

    /**
     * Solved only when every position i holds id i, gap at the centre included.
     */
    public boolean check() {


        boolean solved = true;

        for (int i=0;i<27;i++)
        {


            Point3dCheck e = cubeIndex(i);

            if (coordinate[e.x+1][e.y+1][1-e.z].id != i) {
                solved = false;

                break;

            }

        }
        return solved;
    }

    /**
     * Encodes the grid as a state string and looks it up in ids. A new state is appended and its
     * index returned; a recorded state cuts off everything after it and returns its index. After a
     * 10-step shuffle ids has 11 entries: undoing one move finds index 9, drops index 10 and
     * returns 9, and the solved state returns 0. Needs ids, so practice mode only.
     */
    public int checkPractise() {

        char[] a = new char[27];

        for (int i=0;i<27;i++) {


            Point3dCheck e = cubeIndex(i);

            char c = (char) (coordinate[e.x + 1][e.y + 1][1 - e.z].id + 'A');

            a[i] = c;

        }

        String cub = String.valueOf(a);

        int i;

        for (i = 0; i < ids.size(); i++) {

            if (ids.get(i).equals(cub))

                break;

        }

        if (i == ids.size()) {

            ids.add(cub);

        } else {

            for (int j = ids.size()-1; j > i; j--) {

                ids.remove(j);

            }

        }

        return i;

    }

    /**
     * Same encoding as checkPractise and init; the solved grid gives startup.
     */
    public String valueString () {

        char[] a = new char[27];

        for (int i=0;i<27;i++) {


            Point3dCheck e = cubeIndex(i);

            char c = (char) (coordinate[e.x + 1][e.y + 1][1 - e.z].id + 'A');

            a[i] = c;

        }

        return String.valueOf(a);

    }




}
