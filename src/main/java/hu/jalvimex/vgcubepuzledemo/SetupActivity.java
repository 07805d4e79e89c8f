/*
 * Lets the user choose a level and a mode from two drop-down spinners filled from Constants,
 * storing each choice in the static UserData store. The level is held at its first entry: picking
 * any other level resets both the stored value and the spinner to 0 and shows a demo-mode notice
 * through Ch. The mode is stored as the selected position.
 */
package hu.jalvimex.vgcubepuzledemo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import hu.jalvimex.android.data.Ch;
import hu.jalvimex.android.data.Constants;
import hu.jalvimex.android.data.UserData;
import hu.jalvimex.cubepuzledemo.R;

public class SetupActivity extends Activity {

  Spinner levelSpinner;
  Spinner modeSpinner;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_setup);
    //level
    levelSpinner = (Spinner) findViewById(R.id.level);
    ArrayAdapter<String> levels_adapter = new ArrayAdapter<String>(this, R.layout.listitem, Constants.levels);
    levels_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    levelSpinner.setAdapter(levels_adapter);
    // The stored level is reset before the spinner is positioned, so the screen always opens on
    // the first level, whatever level was stored before.
    UserData.setLevel(0);
    levelSpinner.setSelection(UserData.getLevel());
    levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        UserData.setLevel(position);
        // Only the first level is allowed: the stored level and the spinner go back to 0, and the
        // demo-mode text is shown.
        if (position != 0) {
          UserData.setLevel(0);
          ((Spinner) parent).setSelection(0);
          Ch.demoMode(view.getContext(), getResources().getString(R.string.demo_mode));
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        UserData.setLevel(0);
      }
    });

    //mode
    modeSpinner = (Spinner) findViewById(R.id.mode);
    ArrayAdapter<String> modes_adapter = new ArrayAdapter<String>(this, R.layout.listitem, Constants.modes);
    modes_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    modeSpinner.setAdapter(modes_adapter);
    // Unlike the level, the stored mode is kept, so the spinner reopens on the last chosen mode.
    modeSpinner.setSelection(UserData.getMode());
    modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        UserData.setMode(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        UserData.setMode(0);
      }
    });
  }
}
