/*
 * Stores lists of info pages and info page sections in app-private files using Java serialization,
 * and reads the page list back. Each save replaces its file's content. Exceptions while saving or
 * loading are only logged at debug level, so a failed save leaves the caller unaware.
 */
package no.syrorix.mobillett.utility;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import no.syrorix.mobillett.model.Infopage;
import no.syrorix.mobillett.model.InfopageSection;

public class InfopageFileHandler {
    private static final String FILENAME_PAGES = "infopages_file";
    private static final String FILENAME_SECTIONS = "infopagesections_file";
    private static final String LOG = InfopageFileHandler.class.getSimpleName();

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void saveInfopages(Context ctx, List<Infopage> infopages) {
        try {
            // MODE_PRIVATE replaces any earlier content, so each save keeps only the list given.
            FileOutputStream fos = ctx.openFileOutput(InfopageFileHandler.FILENAME_PAGES, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // The list and every element in it must be serializable, or writeObject throws and the
            // save is only logged.
            oos.writeObject(infopages);
            fos.close();

        } catch (Exception e) {
            Log.d(InfopageFileHandler.LOG, "Exception on infopage save: " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    public static ArrayList<Infopage> loadInfopages(Context ctx) {
        // Returned unchanged when the file cannot be opened or read, so a missing file gives an
        // empty list.
        ArrayList<Infopage> infopages = new ArrayList<>();
        try {
            FileInputStream fin = ctx.openFileInput(InfopageFileHandler.FILENAME_PAGES);
            try {
                ObjectInputStream oin = new ObjectInputStream(fin);
                // The cast needs the stored object to be an ArrayList; if it throws, the catch
                // logs it and the empty list is returned.
                infopages = (ArrayList<Infopage>) oin.readObject();
            } finally {
                fin.close();
            }

        } catch (Exception e) {
            Log.d(InfopageFileHandler.LOG, "Exception on infopage load: " + e.getMessage());
        }
        return infopages;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static void saveInfopageSections(Context ctx, List<InfopageSection> sections) {
        try {
            // Sections go to a separate file, so saving them leaves the saved pages untouched.
            FileOutputStream fos = ctx.openFileOutput(InfopageFileHandler.FILENAME_SECTIONS, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(sections);
            fos.close();

        } catch (Exception e) {
            Log.d(InfopageFileHandler.LOG, "Exception on infopage save: " + e.getMessage());
        }
    }
}
