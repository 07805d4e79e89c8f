/*
 * Holds shared constants: vertex layout sizes for the cube's float buffers, an intent code, and
 * the map keys used by CubeScoreDS.getScoresTable. levels and modes are not final; CubeScoreDS
 * indexes them by the numeric level and mode.
 */
package hu.jalvimex.android.data;

public class Constants {
	public static final int CUBE_STEP = 4;
	public static final String POSITION = "position";
	
	//roubik kubik
	public static final float OPAQUE = 0.2f;
	/**
	 * Used with the component counts to work out float buffer strides in bytes.
	 */
	public static final int BYTES_PER_FLOAT = 4;
    public static final int POSITION_COMPONENT_COUNT = 3;
    public static final int COLOR_COMPONENT_COUNT = 4;
    public static final int ROW_COUNT = 6;
    public static final int INTENT_CUBE = 100;
    
    //score list 
	public static final String MODE_COULUMN = "modeCoulumn";
	public static final String LEVEL_COULUMN = "levelCoulumn";
	public static final String TIME_COULUMN = "timeCoulumn";
	public static final String STEP_COULUMN = "stepCoulumn";
	public static String[] levels;
	public static String[] modes;
	
}
