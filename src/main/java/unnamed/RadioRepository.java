/*
 * Builds the catalog from the raw radios JSON resource on every call and keeps favorite flags in a
 * private preferences file, keyed by the model id as text.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrevio.sleepmusic.R;
import com.talrevio.sleepmusic.model.RadioModel;

import org.json.JSONArray;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

public class RadioRepository {
    private final Context context;
    private final SharedPreferences preferences;

    public RadioRepository(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    public ArrayList<RadioModel> getRadioModels() {
        try (InputStream in = context.getResources().openRawResource(R.raw.radios)) {
            // The \A delimiter makes Scanner return the whole stream as a single token.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            String server = context.getString(R.string.stream_server_url);
            ArrayList<RadioModel> models = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                RadioModel model = new RadioModel(array.getJSONObject(i), server);
                // Ids never marked default to not favorite.
                model.setFavorite(preferences.getBoolean(String.valueOf(model.getId()), false));
                models.add(model);
            }
            return models;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public void setFavorite(long modelId, boolean favorite) {
        // apply saves asynchronously without blocking the caller.
        preferences.edit().putBoolean(String.valueOf(modelId), favorite).apply();
    }
}
