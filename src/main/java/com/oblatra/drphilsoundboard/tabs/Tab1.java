/*
 * Fragment that shows a grid of labelled buttons, one per sound clip; a tap passes the index to
 * the hosting activity, and a long press offers to share the clip or set it as ringtone,
 * notification or alarm tone. Both long-press actions first copy the clip's raw resource into a
 * fixed folder on external storage, named after its label, then either hand it to a share chooser
 * through a FileProvider URI or register it with MediaStore and RingtoneManager. The long-pressed
 * index is kept in the position field, which savefile and setTone read later, so a long press must
 * come before either call.
 */
package com.oblatra.drphilsoundboard.tabs;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.oblatra.drphilsoundboard.MainActivity;
import com.oblatra.drphilsoundboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Tab1 extends Fragment {

    /**
     * Button labels; label i pairs with the clip at soundfiles[i], and the same label is also used
     * as the file name when the clip is saved to disk.
     */
    public String[] items = {"Hello", "Hello 2", "How’s goin?", "How doin?", "How doin? 2", "Where from?", "What want?", "Question?",
            "Problem?", "Remind you", "Remind 2", "RLB", "Ask you", "Logical?", "Sound?", "Make sense?", "Understand?", "What I do?",
            "Dr. Phil", "Vincent", "Kathy", "Kathy there?", "Stephanie", "Yes", "Yeah", "ok", "Good", "Fair enough", "That’s ok",
            "Really?", "No", "No 2", "Not true", "Maybe", "Umm", "Am I here?", "Talkin about", "Know what?", "Nobody cares",
            "Whatever", "IDK", "Honest", "Tellin", "Good deal?", "God Bless", "You said", "Get over it", "Turnips", "Everything",
            "Be well", "Same thing", "Gotta run", "Thanks call", "You’re a B", "Problem?", "Treated", "No right", "Schmoe", "Schmoe 2",
            "Crap", "Big deal", "Wrong", "Write", "Don’t care", "Argument?", "Living as GW", "Having GR", "Having sex?", "Active?", "Smoke", "Pot",
            "Coke", "Spending?", "Dope", "Drunk", "Drunk 2", "Old?", "Old? 2", "Best?", "Looks?", "Binge?",
            "Children?", "Resent?", "Divorced?", "Divorce?", "Ready?", "Ready", "Trusted Wife?", "Job?",
            "Job? 2", "What do?", "Steal?", "Meds?", "Stalker?", "Torture?", "Mad at Mom?", "Victim",
            "Playing", "Success?", "Judge?", "Ashamed?", "Angry about?", "Hair?",
            "Mad?", "Mad at me", "Mad 2", "Lighten", "Seriously", "Grow up", "Nuts?", "Paranoid", "Reality?", "Cows", "Feeling?", "How you feel?",
            "Work way?", "Truth?", "That’s you", "Think?", "Think? 2", "Thinking?", "Feel", "Attractive", "Body", "Skills", "Quality", "Qualities?"
            , "Why", "Why 2", "Think", "Censor", "Short", "Bright eyed", "Honest", "Changing", "Eat", "Loudest", "Change", "Consider", "Heart"};

    /**
     * Raw resource ids in the same order as items, so an index into one selects the matching entry
     * in the other.
     */
    public static int[] soundfiles = {
            R.raw.hello, R.raw.hello2, R.raw.hows, R.raw.doingoverall, R.raw.doingoverall2, R.raw.wherefrom, R.raw.whatdouwant, R.raw.question, R.raw.whatprob,
            R.raw.dontmatter, R.raw.dontmatter2, R.raw.rotten, R.raw.asku, R.raw.logical, R.raw.sound, R.raw.sense, R.raw.understand, R.raw.ado, R.raw.drphil, R.raw.vincent,
            R.raw.kathy, R.raw.kathy2,

            R.raw.stephanie, R.raw.yes, R.raw.yeah, R.raw.ok, R.raw.good, R.raw.fair, R.raw.thatsok, R.raw.really,
            R.raw.no, R.raw.no2, R.raw.atrue, R.raw.maybe, R.raw.umm, R.raw.here, R.raw.talkbout, R.raw.knowwhat, R.raw.cares, R.raw.whatever,
            R.raw.idkany, R.raw.honest, R.raw.tellinu, R.raw.gooddeal, R.raw.godbless, R.raw.usaid, R.raw.getoverit,
            R.raw.turnips, R.raw.doneeverything, R.raw.bewell, R.raw.samething, R.raw.gottarun, R.raw.thankscall, R.raw.urb, R.raw.problem,
            R.raw.treated, R.raw.right, R.raw.schmoe, R.raw.schmoe2, R.raw.crap, R.raw.bigdeal, R.raw.wrong, R.raw.write, R.raw.dontcare, R.raw.argument,
            R.raw.gw, R.raw.gw2, R.raw.sex, R.raw.sex2, R.raw.smoke, R.raw.pot,
            R.raw.coke, R.raw.spending, R.raw.dope, R.raw.drunk, R.raw.drunk2, R.raw.age, R.raw.age2, R.raw.age3, R.raw.age4, R.raw.binge,
            R.raw.children, R.raw.children2, R.raw.divorced, R.raw.wantdivorce, R.raw.divorced2, R.raw.divorcerant, R.raw.trustedwife, R.raw.job, R.raw.job2,
            R.raw.job3, R.raw.groceries, R.raw.meds, R.raw.stalker, R.raw.torture, R.raw.mom, R.raw.victim2, R.raw.victim, R.raw.success, R.raw.judge,
            R.raw.ashamed, R.raw.angryabout, R.raw.hair, R.raw.mad, R.raw.madatme, R.raw.madatme2, R.raw.lighten, R.raw.seriously, R.raw.growup,
            R.raw.nuts, R.raw.paranoid, R.raw.realty, R.raw.cows, R.raw.feelingood, R.raw.howufeel, R.raw.workway, R.raw.truth, R.raw.thatsyou,
            R.raw.think, R.raw.think2, R.raw.hellthinking, R.raw.tellfeel, R.raw.attractive, R.raw.bodyimage, R.raw.skills, R.raw.quality, R.raw.quality2,
            R.raw.why, R.raw.why2, R.raw.dontthink, R.raw.censor, R.raw.shortans, R.raw.bright, R.raw.honestperson, R.raw.changing, R.raw.eat,
            R.raw.yells, R.raw.cantchange, R.raw.consider, R.raw.consider2
    };
    GridView myGridView;
    View layout;
    /**
     * Folder that saved clips go into; set in onCreateView and read by setTone to find the file
     * that savefile wrote there.
     */
    File directory;
    /**
     * Index of the most recently long-pressed grid item, shared by the dialog handlers, savefile
     * and setTone.
     */
    int position;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.tab1_layout,container,false);
        layout=view.findViewById(R.id.tab1);

        File path = Environment.getExternalStorageDirectory();
        // Fixed folder name under the external storage root; savefile and the share path below
        // build the same path, so all three must stay identical.
        directory = new File(path.getAbsolutePath() + "/2131623995/");

        myGridView = view.findViewById(R.id.tabOneGridView);
        myGridView.setAdapter(new CustomGridAdapter(getActivity(), items));
        myGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick( AdapterView<?> parent, View view, final int position, long id) {
                // Stored on the fragment because savefile's file name and setTone read this field
                // after the dialogs close, not the listener's argument.
                Tab1.this.position = position;

                AlertDialog.Builder builder;
                // Entry order decides the which values handled below: 0 shares the clip, 1 sets it
                // as a tone.
                CharSequence[] soundDialogArray = {getText(R.string.share_sound_title),getText(R.string.set_tone_as_title)};

                builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);

                builder.setItems(soundDialogArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                //อนุญาตอ่านเขียนไฟล์
                                if(ContextCompat.checkSelfPermission(Tab1.this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    // When permission is missing, only the request is made and
                                    // nothing is shared this time; the user has to long-press
                                    // again after granting it.
                                    ActivityCompat.requestPermissions(Tab1.this.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                                }else{
                                    // Writes the clip as label plus ".mp3" so that the path built
                                    // on the next lines points at an existing file.
                                    savefile(position,true);
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    // Must match the name savefile chose; for index 0 this is
                                    // "Hello.mp3" inside the fixed folder.
                                    String filename = Environment.getExternalStorageDirectory().toString() + "/2131623995/" + items[Tab1.this.position] +".mp3";
                                    // The authority is the package name plus ".fileprovider" and
                                    // must match a FileProvider declared for the app, whose
                                    // configured paths have to cover this folder or getUriForFile
                                    // throws.
                                    shareIntent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", new File(filename)));
                                    shareIntent.setType("audio/mp3");
                                    startActivity(Intent.createChooser(shareIntent, getText(R.string.share_sound_via)));
                                }
                                break;
                            case 1:
                                // The permission prompts do not block, so the checks that follow
                                // see the state at this moment and a first attempt may do nothing
                                // until the user grants access and tries again.
                                requestPermissions();
                                if(ContextCompat.checkSelfPermission(Tab1.this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                        if(Settings.System.canWrite(Tab1.this.getContext())){
                                            // The dialog does not block, and savefile runs right
                                            // away on the same thread, so the extension-less file
                                            // exists before the user can pick a tone type.
                                            buildalertdielog_withpermissions();
                                            savefile(position,false);
                                        }
                                    }else {

                                        // Below Marshmallow there is no runtime system-settings
                                        // permission to check, so only the storage check above
                                        // applies.
                                        buildalertdielog_withpermissions();
                                        savefile(position, false);
                                    }
                                }
                                break;
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

                return true;
            }
        });
        return view;
    }

    /**
     * On Marshmallow and later, asks for storage permission if it is missing and, when the app
     * cannot modify system settings, shows a snackbar that stays until dismissed and whose OK
     * opens the settings screen for this app; on older versions it does nothing.
     */
    private void requestPermissions(){


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

            if(ContextCompat.checkSelfPermission(Tab1.this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(Tab1.this.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
            // Checked whatever the storage request's outcome, because changing the default
            // ringtone needs this separate permission.
            boolean settingsCanWrite = Settings.System.canWrite(getContext());

            if (!settingsCanWrite) {
                // If do not have write settings permission then open the Can modify system settings panel.
                Snackbar.make(layout,getText(R.string.notice_that_app_needs_access_to_settings),Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context = view.getContext();
                        Intent changeSettingsIntent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: URI makes the settings screen open on this app's own entry
                        // rather than the full list.
                        changeSettingsIntent.setData(Uri.parse("package:" + context.getPackageName()));
                        // Starts the settings screen as a new task, as required when launching
                        // from a plain, non-activity context.
                        changeSettingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(changeSettingsIntent);
                    }
                }).show();
            }
        }
    }
    /**
     * Shows the ringtone, notification and alarm choices, using the Material dialog theme on
     * Lollipop and later and the Holo light theme before that; choices 0, 1 and 2 show a toast and
     * map to setTone codes 1, 2 and 3.
     */
    public void buildalertdielog_withpermissions(){

        AlertDialog.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
        }else{
            builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setItems(new CharSequence[]{getText(R.string.ringtone_title),
                getText(R.string.notification_title),
                getText(R.string.alarm_title)}, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch (which){

                    case 0:
                        Toast.makeText(getContext(), getText(R.string.ringtone_title), Toast.LENGTH_SHORT).show();
                        //Set Ringtone
                        setTone(1);
                        break;

                    case 1:
                        Toast.makeText(getContext(), getText(R.string.notification_title), Toast.LENGTH_SHORT).show();
                        setTone(2);
                        break;

                    case 2:
                        Toast.makeText(getContext(), getText(R.string.alarm_title), Toast.LENGTH_SHORT).show();
                        setTone(3);
                        break;

                }

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Grid adapter that turns each label into a button; the item id is just the index, and taps
     * are forwarded by index to the hosting activity.
     */
    public class CustomGridAdapter extends BaseAdapter{

        private Context context;
        private final String[] items;
        LayoutInflater inflater;

        public CustomGridAdapter(Context context, String[] items){

            this.context = context;
            this.items = items;
            // Inflater is fetched once here and reused for every cell that getView creates.
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int i) {
            return items[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                // A new cell is inflated only when the grid offers no recycled view; otherwise the
                // old cell is rebound below.
                view = inflater.inflate(R.layout.single_item, null);
            }

            final Button button = view.findViewById(R.id.button);

            button.setText(items[position]);

            // The listener is replaced on every bind, so a recycled button always reports the
            // index it currently shows and never the one it had before.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are only forwarded when the adapter was built with a MainActivity
                    // context; with any other context they are ignored.
                    if (context instanceof MainActivity){
                        ((MainActivity) context).TabOneItemClicked(position);
                    }
                }
            });
            return view;
        }
    }
    /**
     * Copies the raw clip soundfiles[position] into the fixed folder; the name comes from the
     * position field while the resource comes from the parameter, and callers pass the same index
     * for both. With mp3 true the file is label plus ".mp3" for sharing; with false it has no
     * extension, which is the name setTone looks for.
     */
    public void savefile(int position,boolean mp3) {

        File path = Environment.getExternalStorageDirectory();
        File directory = new File(path.getAbsolutePath() + "/2131623995/");
        // mkdirs only creates missing folders and just returns false when the folder already
        // exists, so repeated saves do not fail here.
        directory.mkdirs();
        File filetoSave;

        if(mp3) {
            filetoSave= new File(directory, (items[this.position] +".mp3"));
        }else{
            filetoSave= new File(directory, items[this.position]);
        }

        // Try-with-resources closes both streams even when the copy fails; an IOException is only
        // logged and the method returns normally, so callers are not told of a failure.
        try (InputStream in = getResources().openRawResource(soundfiles[position]);
             OutputStream out = new FileOutputStream(filetoSave)) {

            // Copies in 1024-byte chunks; a 2500-byte clip is read as 1024, 1024 and then 452
            // bytes.
            byte[] buff = new byte[1024];
            int read    = 0;

            // read returns -1 at end of stream, and only the bytes actually read are written, so a
            // short last chunk adds no stale data from the buffer.
            while ((read = in.read(buff, 0, buff.length)) != -1) {
                out.write(buff, 0, read);
            }

        } catch (IOException e) {
            Log.e( "Failed to save file: ", "###" );
        }
    }

    /**
     * Registers the saved file with MediaStore using the tone code, 1 ringtone, 2 notification or
     * 3 alarm, then sets it as the system default for that type.
     */
    public void setTone(int tone) {
            // Expects the extension-less file written by savefile(position, false) for the same
            // position.
            File toneFile = new File(directory, items[position]);

            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, toneFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, items[position]);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

                // Exactly one of the three type flags is set true for codes 1 to 3; any other code
                // leaves them all unset.
                switch(tone){
                    case 1:
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        break;
                    case 2:
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);
                        break;
                    case 3:
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, true);
                        break;
                }

                values.put(MediaStore.Audio.Media.IS_MUSIC, false);

                // Chooses the MediaStore audio table that matches the storage volume the file's
                // path is on.
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(toneFile.getAbsolutePath());

                // Any existing row for the same path is deleted before inserting, so setting the
                // same clip again replaces its entry rather than adding a second one.
                getContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{toneFile.getAbsolutePath()});

                Uri newUri = getContext().getContentResolver().insert(uri, values);

                // Uses the same code as the flags above, so the new entry becomes the default for
                // the type it was marked as; for any other code no default is changed.
                switch(tone){
                    case 1:
                        RingtoneManager.setActualDefaultRingtoneUri(getContext(),RingtoneManager.TYPE_RINGTONE,newUri);
                        break;
                    case 2:
                        RingtoneManager.setActualDefaultRingtoneUri(getContext(),RingtoneManager.TYPE_NOTIFICATION,newUri);
                        break;
                    case 3:
                        RingtoneManager.setActualDefaultRingtoneUri(getContext(),RingtoneManager.TYPE_ALARM,newUri);
                        break;
                }

            } catch (Exception e) {
                // Any exception, such as being denied the system-settings permission when changing
                // the default, is only logged and not shown to the user.
                Log.e("Failed to save: ", "######");
            }
    }
}
