/*
 * Holds two lists of news: the main list loaded from a JSON string, and a temporary list of single
 * items added while running. filterNews merges both, temp items first sorted newest id first, then
 * the main list in its loaded order, each passed through the tag filter and text query.
 * addTempNews and filterTempNews keep the temp list free of ids already in the main list and hand
 * back matching JSON for the caller to store.
 */
package ru3ch.ncforza.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsStore {
    
    private static boolean loaded;
    
    private static ArrayList<News> news;
    private static ArrayList<News> tempNews;
    
    
    public synchronized static ArrayList<News> getNews() {
        if (news == null)
            return new ArrayList<>();
        else
            return news;
    }
    
    
    /**
     * Example: temp ids 520 and 530 plus loaded ids 500 and 490 come out as 530, 520, 500, 490;
     * the main list is not re-sorted here, so its order is whatever loadNews read.
     */
    public synchronized static ArrayList<News> filterNews(ArrayList<Integer> filters, String query) {
        ArrayList<News> filteredNews = new ArrayList<>();
        
        //adding temp news
        for (News item : getTempNews()) {
            if (matchesFilters(item, filters, query))
                filteredNews.add(item);
        }
    
        sortNewsByIdDesc(filteredNews);
        
        //adding regular news
        for (News item : getNews()) {
            if (matchesFilters(item, filters, query))
                filteredNews.add(item);
        }
        
        return filteredNews;
    }
    
    
    private static News findNewsById(long id) {
        for (News news : getNews()) {
            if (news.getId() == id)
                return news;
        }
        return null;
    }
    
    
    /**
     * Clears then refills the main list; on a parse error the items read so far stay and loaded is
     * still set to true.
     */
    public static void loadNews(String data) {
        loaded = false;
        
        if (news == null) {
            news = new ArrayList<>();
        } else {
            news.clear();
        }
        
        if (!data.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                
                for (int i = 0; i < jsonArray.length(); i++) {
                    News _news = new News(jsonArray.getJSONObject(i));
                    if (_news.getId() > 0)
                        news.add(_news);
                }
            } catch (Exception ex) {
                Log.e("---- r3i ----", "error parsing News List from JSON string: " + data);
            }
        }
        
        loaded = true;
    }
    
    
    private static void sortNewsByIdDesc(ArrayList<News> newsList) {
        Collections.sort(newsList, new Comparator<News>() {
            @Override
            public int compare(News arg0, News arg1) {
                // Arguments are swapped so larger ids sort first.
                return ((Long)arg1.getId()).compareTo(arg0.getId());
            }
        });
    }
    
    
    /**
     * Replaces the temp list with each item from the array whose id parsed as positive; a bad
     * element stops the loop and keeps those before it.
     */
    public static void loadTempNews(JSONArray jsonArray) {
        if (tempNews == null) {
            tempNews = new ArrayList<>();
        } else {
            tempNews.clear();
        }
        
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                News _news = new News(jsonArray.getJSONObject(i));
                if (_news.getId() > 0)
                    tempNews.add(_news);
            }
        } catch (Exception ex) {
            Log.e("---- r3i ----", "error parsing Temp News List: " + jsonArray.toString());
        }
    }
    
    
    /**
     * Case-insensitive substring match on the title, then on the text with literal <b> and </b>
     * removed; a null or empty query matches everything.
     */
    private static boolean matchesQuery(News _news, String query) {
        if (query == null || query.isEmpty())
            return true;
        
        if (_news.getTitle().toLowerCase().contains(query.toLowerCase())) {
            return true;
        } else if (_news.getText().toString()
                .replace("<b>", "")
                .replace("</b>", "")
                .toLowerCase()
                .contains(query.toLowerCase())) {
            return true;
        }
        
        return false;
    }
    
    
    private static boolean matchesFilters(News _news, ArrayList<Integer> filters, String query) {
        boolean result = true;
        
        //with filters set, the news passes only if it has a tag outside the filter list
        if (!filters.isEmpty()) {
            result = false;
            for (int tag : _news.getTags()) {
                if (!filters.contains(tag)) {
                    result = true;
                    break;
                }
            }
        }
        
        // An item with no tags fails whenever filters is non-empty, because the loop never sets
        // result back to true; e.g. filters [3] keeps tags [3, 7] but drops [3] and [].
        return result
                ? matchesQuery(_news, query)
                : result;
    }
    
    
    /**
     * Prunes the temp list against the loaded news and returns the input array without the pruned
     * ids. The first loaded item's id is the cutoff: with it at 500, temp id 480 and any id also
     * in the main list are removed, while 520 stays. If either list is empty the input array comes
     * back unchanged.
     */
    public static JSONArray filterTempNews(JSONArray jsonArray) {
        if (getTempNews().isEmpty() || getNews().isEmpty())
            return jsonArray;
        
        ArrayList<Long> idsToRemove = new ArrayList<>();
        
        long loadedMaxId = getNews().get(0).getId();
        
        for (News _news : getTempNews()) {
            if (findNewsById(_news.getId()) != null || _news.getId() < loadedMaxId) {
                idsToRemove.add(_news.getId());
            }
        }
        
        for (long id : idsToRemove) {
            Log.i("---- r3i ----", "removing news from the temp list: " + id);
            // Removal runs after the scan, since removing inside the for-each over tempNews would
            // throw ConcurrentModificationException.
            tempNews.remove(findTempNewsById(id));
        }
        
        JSONArray tempUserNews = new JSONArray();
        
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jso = jsonArray.getJSONObject(i);
                if (!idsToRemove.contains(jso.getLong("id"))) {
                    tempUserNews.put(jso);
                }
            }
        } catch (Exception ex) {
            // A malformed element ends the copy, returning only the objects before it.
            Log.e("---- r3i ----", "error parsing Temp News from JSON array: " + jsonArray.toString());
        }
        
        return tempUserNews;
    }
    
    
    /**
     * Adds the parsed item to the temp list only when its id is in neither list. Returns null for
     * a duplicate or an unparseable string; for a parsed object whose id is not positive nothing
     * is added, yet the object is still returned.
     */
    public static JSONObject addTempNews(String data) {
        JSONObject result = null;
        
        try {
            JSONObject jsonObject = new JSONObject(data);
            News _news = new News(jsonObject);
            if (_news.getId() > 0) {
                boolean isNew = findTempNewsById(_news.getId()) == null
                        && findNewsById(_news.getId()) == null;
                
                if (!isNew)
                    return result;
                
                getTempNews().add(_news);
        
                Log.i("---- r3i ----", "news added to the temp list: " + data);
            }
            
            result = jsonObject;
        } catch (Exception ex) {
            Log.e("---- r3i ----", "error parsing Temp News from JSON string: " + data + " exception: " + ex);
        }
        
        return result;
    }
    
    
    private static News findTempNewsById(long id) {
        for (News news : getTempNews()) {
            if (news.getId() == id)
                return news;
        }
        return null;
    }
    
    
    public static boolean isLoaded() {
        return loaded;
    }
    
    
    public static void clear() {
        news = null;
        tempNews = null;
        loaded = false;
    }
    
    
    /**
     * Creates the temp list when null, so writes through it are kept before loadTempNews runs.
     */
    private synchronized static ArrayList<News> getTempNews() {
        if (tempNews == null)
            tempNews = new ArrayList<>();
        return tempNews;
    }
}
