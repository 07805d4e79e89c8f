/*
 * Shows the result of a finished game against the stored best, lists the stored scores, and offers
 * to upload a new record or bad mixes. onCreate opens the score database, restores the saved
 * CubeDbData, and may store a new score. It then picks one of three messages from UserData flags,
 * binds the score table, and shows upload controls only for a registered user with something to
 * send. upload hashes or reuses the password and checks the network. It either sends the record
 * and opens CupActivity with the returned position, or sends each bad mix and records which were
 * sent. The database is reopened in onResume and closed in onStop.
 */
package hu.jalvimex.vgcubepuzledemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import hu.jalvimex.android.data.BadMix;
import hu.jalvimex.android.data.Ch;
import hu.jalvimex.android.data.Constants;
import hu.jalvimex.android.data.CubeDbData;
import hu.jalvimex.android.data.CubeScoreDS;
import hu.jalvimex.android.data.UserData;
import hu.jalvimex.android.util.ListViewTableAdapter;
import hu.jalvimex.android.util.MD5;
import hu.jalvimex.android.util.NetworkHelper;
import hu.jalvimex.android.util.ViewHolder;
import hu.jalvimex.cubepuzledemo.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

public class ScoreActivity extends Activity {
	private static final String CUBEDDBDATA = "CUBEDBDATA";

	private CubeScoreDS cubeScoreDS;
	/**
	 * Record used for the comparison message and for uploading; it is kept across recreation
	 * through the instance-state bundle.
	 */
	private CubeDbData cubeDbData=null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
 
        TextView actScore = (TextView)findViewById(R.id.actScore);
        cubeScoreDS = new CubeScoreDS(this); // database connection
        cubeScoreDS.open();

        if(savedInstanceState != null && savedInstanceState.containsKey(CUBEDDBDATA)){
        	cubeDbData = (CubeDbData)savedInstanceState.getSerializable(CUBEDDBDATA);
        }

        // Runs after the restore, so when the old time is -1 the freshly stored record replaces
        // any restored one.
        if(UserData.getOldTime() == -1) {
        	cubeDbData = cubeScoreDS.storeScore(); // save new record
        }
        
        // text for the new record 
		if(UserData.isNewRecord()){
			actScore.setText(String.format(getResources().getString(R.string.score_congratulation), Ch.formatTime(UserData.getTime()), UserData.getStep(), Ch.formatTime(UserData.getOldTime()), UserData.getOldStep()));
		} else if(UserData.isBadInit()){
			actScore.setText(getResources().getString(R.string.bad_mix)); // the mix is really bad
		} else {
			actScore.setText(String.format(getResources().getString(R.string.score_sorry), Ch.formatTime(UserData.getTime()), UserData.getStep(), Ch.formatTime(cubeDbData.getTime()), cubeDbData.getSteps()));
		}
		
		ListView scoresTable = (ListView)findViewById(R.id.scoreList); //get the listview
		// get the records for the table
		ArrayList<HashMap> list = cubeScoreDS.getScoresTable();
		// layoutIds, columnNames and right are parallel: index i binds one column to one view with
		// one alignment, so all three must stay the same length; time and step are right-aligned.
		int[] layoutIds = { // layout items id
				R.id.tableLevel, 
				R.id.tableMode, 
				R.id.tableTime, 
				R.id.tableStep };
		String[] columnNames = new String[] { // column names in a record
				Constants.LEVEL_COULUMN, 
				Constants.MODE_COULUMN, 
				Constants.TIME_COULUMN, 
				Constants.STEP_COULUMN };
		boolean[] right = {false, false, true, true}; // alignment of cells
		ViewHolder holder = new ViewHolder(R.layout.list_item_in_table, layoutIds, columnNames, right);
		ListAdapter adapter = new ListViewTableAdapter(scoresTable, list, holder); // bind the records to views
		scoresTable.setAdapter(adapter); // show the table
        
		// show the upload button
        if(UserData.getUserid() != 0 && (UserData.isNewRecord() || UserData.isBadInit())){
			if(UserData.getPassword() != null){
				findViewById(R.id.uploadPasswordText).setVisibility(View.GONE);
				findViewById(R.id.uploadPassword).setVisibility(View.GONE);
			}
        	Button btnUpload = (Button)findViewById(R.id.btnUpload);
        	btnUpload.setOnClickListener(new OnClickListener(){
        		
        		@Override
        		public void onClick(View v) {
        			upload();
        		}

        	});
        } else {
        	findViewById(R.id.uploadPasswordText).setVisibility(View.GONE);
        	findViewById(R.id.uploadPassword).setVisibility(View.GONE);
        	findViewById(R.id.btnUpload).setVisibility(View.GONE);
        }
        

		AdView mAdView = (AdView) findViewById(R.id.adview_score);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		

        Button newGame = (Button)findViewById(R.id.new_game);
        newGame.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                //start a new game
                UserData.setTime(0L);
                UserData.setSolved(false);
                UserData.setInGame(false);
                UserData.setPractis(false);
                UserData.setPracticeMix(false);
                Intent startCubePuzle = new Intent(v.getContext(), CubePuzle.class);
                startActivityForResult(startCubePuzle, Constants.INTENT_CUBE);
                finish();
            }
        });
    }

	// upload the score(s)
	public void upload(){
		try {
			String pass = null;
			// Without a stored hash the typed password is required; an empty field shows an error,
			// focuses it and stops the upload.
			if(UserData.getPassword() == null){
				EditText tvp = (EditText)findViewById(R.id.uploadPassword);
				pass = tvp.getText().toString();
				if(pass == null || pass.isEmpty()){
					Ch.showError(R.string.error_fill_fields, R.string.old_password, this);
					tvp.requestFocus();
					return;
				} else {
					try {
						pass = MD5.MD5(pass); // get MD5 hash of the user-provided password
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			} else {
				pass = UserData.getPassword(); // the hashed password is already stored in the UserData 
			}

			NetworkHelper nw = new NetworkHelper(this);
			// When the network setup check fails the upload stops and the activity stays open.
			if(!nw.setupNetwork()){ // check network state: connected?
				return;
			}

			if(UserData.isNewRecord()){ // successful game
				String result = nw.upload(cubeDbData, cubeScoreDS, pass, this); // upload the result
				// A successful reply is "Ok" followed by the position, e.g. "Ok12" gives "12",
				// which CupActivity joins to the player's name.
				if(result.startsWith("Ok")){ // the result is OK, show the record in the world
					String positionText = result.substring(2);
					Intent cubeCup = new Intent(this, CupActivity.class);
					cubeCup.putExtra(Constants.POSITION, positionText);
					startActivity(cubeCup);
				} else if(result.startsWith("msg:")){ // not ok, there was an error
					Toast.makeText(this, result, Toast.LENGTH_LONG).show();
				} else {
					Toast toast = Toast.makeText(this, result, Toast.LENGTH_LONG); // not ok, there was an error
					toast.show();
				}
			} else { // unsolvable mix
				ArrayList<BadMix> badMixList = cubeScoreDS.getBadMixes(); // get bad mixes from DB
				try{
					// Each bad mix is sent separately, and a reply of "OK" in any letter case
					// marks that mix as sent.
					for(BadMix badMix : badMixList){
						String result = nw.uploadBad(pass, badMix); // upload one of the bad mixes to the server
						if(result.equalsIgnoreCase("OK")){
							badMix.setSent(1);
						}
					}
				}finally{
					// Runs even if a later upload throws, so mixes already marked as sent are
					// saved and the bad-mix flag is cleared.
					cubeScoreDS.updateBads(badMixList); // store the sent flags in the DB
					UserData.setBadInit(false); // reset the flag
				}
			}
			// The screen closes only after either upload branch completes without throwing.
			finish(); // move out from score activity
		} finally {
			findViewById(R.id.uploadPasswordText).setVisibility(View.GONE);
			findViewById(R.id.uploadPassword).setVisibility(View.GONE);
		}
	}

    @Override
    protected void onResume() {
        // Pairs with the close in onStop so the data source is open again whenever the activity
        // returns to the foreground.
        cubeScoreDS.open(); 
        super.onResume();
    }

    @Override
   	protected void onSaveInstanceState(Bundle outState) {
   		super.onSaveInstanceState(outState);
   		// Saves cubeDbData so onCreate can restore it after recreation.
   		outState.putSerializable(CUBEDDBDATA, cubeDbData);
   	}

    @Override
    protected void onStop() {
        cubeScoreDS.close();
        super.onStop();
    }

}
