package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrevio.sleepmusic.R;
import com.talrevio.sleepmusic.model.RadioModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

/** The radio list shipped in res/raw/radios.json, its paths joined to R.string.stream_server_url. */
public class RadioRepository {
    private static final String KEY_FAVORITES = "favorites";
    private final Context context;
    private final SharedPreferences preferences;

    public RadioRepository(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(KEY_FAVORITES, Context.MODE_PRIVATE);
    }

    public ArrayList<RadioModel> getRadioModels() {
        try (InputStream in = context.getResources().openRawResource(R.raw.radios)) {
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            String server = context.getString(R.string.stream_server_url);
            Set<String> favorites = preferences.getStringSet(KEY_FAVORITES, Collections.emptySet());
            ArrayList<RadioModel> models = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                RadioModel model = new RadioModel(item.getLong("id"), item.getString("name"),
                        item.getString("tags"), server + item.getString("art"),
                        server + item.getString("url"), item.optLong("duration"), item.optBoolean("podcast"));
                model.setFavorite(favorites.contains(String.valueOf(model.getId())));
                models.add(model);
            }
            return models;
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public void setFavorite(long modelId, boolean favorite) {
        Set<String> favorites = new HashSet<>(preferences.getStringSet(KEY_FAVORITES, Collections.emptySet()));
        if (favorite) favorites.add(String.valueOf(modelId));
        else favorites.remove(String.valueOf(modelId));
        preferences.edit().putStringSet(KEY_FAVORITES, favorites).apply();
    }
}
