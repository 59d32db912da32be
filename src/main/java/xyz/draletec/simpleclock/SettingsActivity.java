/*
 * Lets the user choose the clock font from a spinner, preview it and save the choice. onCreate
 * restores the saved spinner position from DataStore, and the selection listener records the
 * position in font_num and redraws the preview. Save stores the index and font name, then sets
 * RESULT_OK with the name in the extras for MainActivity.onActivityResult. Cancel and back close
 * the screen.
 */
package xyz.draletec.simpleclock;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class SettingsActivity extends AppCompatActivity {

    /**
     * The spinner position the save button uses; the selection listener updates it.
     */
    private int font_num = 0;
    private DataStore dataStore;

    /**
     * Each name is loaded from fonts/<name>.ttf and looked up by spinner position. Saved indexes
     * refer to positions here, so reordering the list changes which font a saved index picks.
     */
    private String[] fontLists = new String[] {
        "Airmoles","Anton-Regular","Audiowide-Regular","CabinSketch-Regular","Cedarville-Cursive","ConcertOne-Regular","Frosted-Glass",
        "HanaleiFill-Regular","IndieFlower","LuckiestGuy-Regular",
        "Monoton-Regular","OpenSans-Bold","Orbitron-Black","PressStart2P-Regular",
        "Righteous-Regular","Roboto-Bold","Roboto-Light","Roboto-Regular","RuslanDisplay",
        "Sacramento-Regular","ShadowsIntoLight","Spirax-Regular",
        "Ubuntu-Bold","Ubuntu-Regular","Ultra-Regular",
        "zh-Hanzhen", "zh-TsangerYunHei-W06","zh-Beianyingbikaishu"
    };

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_settings);

        dataStore = new DataStore(this);

        final Spinner fontList = (Spinner) findViewById(R.id.fontList);
        final TextView preview = (TextView) findViewById(R.id.preview);
        final ImageView backbtn = (ImageView) findViewById(R.id.back);
        final Button saveBtn = (Button) findViewById(R.id.save_btn);
        final Button cancleBtn = (Button) findViewById(R.id.cancle_btn);


        // Integer.parseInt throws on a saved value that is not a number; the catch then leaves the
        // spinner on its default position.
        try {
            String curfontNum = dataStore.read("CURRENT_FONT_NUMBER");

            if (curfontNum.equals("")) {
                // Index 17, Roboto-Regular, the clock's own default font, is the selection when
                // nothing has been saved yet.
                fontList.setSelection(17);
            }else {
                // For example, a saved "5" selects the sixth entry, "ConcertOne-Regular".
                fontList.setSelection(Integer.parseInt(dataStore.read("CURRENT_FONT_NUMBER")));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        fontList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                font_num = position;
                System.out.println(fontLists[position]+":"+ position);
                // Uses the same asset path pattern as MainActivity, so the preview shows the font
                // the clock will use.
                preview.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+ fontLists[position] +".ttf"));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });


        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index lets this screen restore its selection, and the name lets MainActivity
                // load the font on its next launch.
                dataStore.save("CURRENT_FONT_NUMBER",String.valueOf(font_num));
                dataStore.save("CURRENT_FONT",fontLists[font_num]);
                Bundle bundle = new Bundle();
                bundle.putString("CURRENT_FONT",fontLists[font_num]);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                // setResult does not close the screen. The result goes back when it later
                // finishes, so leaving through cancel or back after saving still returns RESULT_OK
                // with this font.
                setResult(RESULT_OK,intent);
                Toast.makeText(getApplicationContext(), getString(R.string.saved), Toast.LENGTH_SHORT).show();
            }
        });

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing without a save leaves the result at the default RESULT_CANCELED, so
                // MainActivity leaves the fonts unchanged.
                finish();
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

}
