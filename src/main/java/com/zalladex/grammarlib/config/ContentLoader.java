/*
 * Loads app content from JSON files under LangManager's content path (games, category descriptors,
 * test classes, cross-sell apps, question sets, learn entries) and attachments from the assets,
 * caching each result in a static field on first request. Later calls return the cached value, and
 * invalidate() clears every cache so the next call reads the files again. Question sets and learn
 * entries are Base64-decoded twice, passed through CryptoHelperV2.decrRi and parsed with Gson;
 * question sets fall back to a plain JSON read. The descriptor map and the by-id and by-code
 * lookups are all built from these cached lists.
 */
package com.zalladex.grammarlib.config;

import android.content.res.AssetManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.lib.CryptoHelper;
import com.zalladex.grammarlib.lib.CryptoHelperV2;
import com.zalladex.grammarlib.lib.JSONResourceReader;
import com.zalladex.grammarlib.model.Attachment;
import com.zalladex.grammarlib.model.Game;
import com.zalladex.grammarlib.model.MyAppXSell;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCategory;
import com.zalladex.grammarlib.model.QuestionSetGroup;
import com.zalladex.grammarlib.model.QuestionSetLearn;
import com.zalladex.grammarlib.model.TestClass;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContentLoader {

    /**
     * Cached contents of game.json; null means not loaded yet, or cleared by invalidate().
     */
    static List<Game> listGames;
    static MyAppXSell appXSell;
    static List<QuestionSetCategory> listQuestionCategory;
    static List<QuestionSetCategory> listQuestionCategoryLearn;
    /**
     * Maps each question set code to its entry from descriptor.json, with the category name
     * stamped on; built by loadQuestionSetDescriptorMap.
     */
    static HashMap<String,QuestionSet> questionSetDescriptor;

    static List<TestClass> listTestClass;
    /**
     * Fully loaded question sets keyed by the code passed to loadQuestionSetFromCode; only sets
     * with a non-null item list are stored.
     */
    static HashMap<String,QuestionSet> questionSets;
    static List<Attachment> listAttachments;
    /**
     * Learn entries keyed by their own code; after a failed load this stays an empty map and is
     * not refilled until invalidate().
     */
    static HashMap<String, QuestionSetLearn> questionSetLearn;


    /**
     * Reads game.json once; on IOException it returns null and leaves the cache null, so the next
     * call retries. Arrays.asList returns a fixed-size list backed by the array, so callers cannot
     * add or remove entries.
     */
    public static List<Game> getGames(){
        if(listGames == null) {
            try {
                JSONResourceReader reader = new JSONResourceReader(AppLib.getContext().getResources(),
                        LangManager.getInstance().getContentFilesPath()+"game.json", AppLib.getContext());
                Game[] games = reader.constructUsingGson(Game[].class);
                listGames = Arrays.asList(games);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return listGames;
    }

    /**
     * Synchronized so concurrent first callers, including loadQuestionSetDescriptorMap, see a
     * single parsed list; an IOException returns null and leaves the cache empty for a retry.
     */
    public static synchronized List<QuestionSetCategory> getQuestionCategoryDescriptor(){
        if(listQuestionCategory == null){
            try {
                JSONResourceReader reader = new JSONResourceReader(AppLib.getContext().getResources(),
                        LangManager.getInstance().getContentFilesPath()+"descriptor.json",AppLib.getContext());
                QuestionSetCategory[] categories = reader.constructUsingGson(QuestionSetCategory[].class);
                // Copied into an ArrayList so the cached list is resizable.
                listQuestionCategory = new ArrayList<>();
                for(int n=0;n<categories.length;n++)
                    listQuestionCategory.add(categories[n]);

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return listQuestionCategory;
    }

    /**
     * Parses descriptor.json on its own, so these category objects are distinct from those in
     * listQuestionCategory. A category is kept when at least one of its sets reports hasLearn():
     * one with sets A (no learn) and B (learn) is kept, one with only A is dropped.
     */
    public static List<QuestionSetCategory> getQuestionCategoryDescriptorForLearn(){

        if(listQuestionCategoryLearn == null){
            try {
                JSONResourceReader reader = new JSONResourceReader(AppLib.getContext().getResources(),
                        LangManager.getInstance().getContentFilesPath()+"descriptor.json",AppLib.getContext());
                QuestionSetCategory[] categories = reader.constructUsingGson(QuestionSetCategory[].class);
                listQuestionCategoryLearn = new ArrayList<>();
                for(int n=0;n<categories.length;n++) {
                    boolean hasLearn=false;
                    // Assumes every category in descriptor.json carries an items list.
                    List<QuestionSet> questionSets = categories[n].getItems();
                    for(QuestionSet set : questionSets){
                        if(set.hasLearn()){
                            hasLearn=true;
                            break;
                        }
                    }
                    if(hasLearn)
                        listQuestionCategoryLearn.add(categories[n]);
                }

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return listQuestionCategoryLearn;
    }

    /**
     * Reads class.json once and caches a resizable copy; returns null on IOException so a later
     * call retries.
     */
    public static List<TestClass> getTestClass(){
        if(listTestClass==null){
            try {
                JSONResourceReader reader = new JSONResourceReader(AppLib.getContext().getResources(),
                        LangManager.getInstance().getContentFilesPath()+"class.json",AppLib.getContext());
                TestClass[] classes = reader.constructUsingGson(TestClass[].class);
                listTestClass= new ArrayList<>(Arrays.asList(classes));

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }
        return listTestClass;
    }

    /**
     * apps.json holds a single object rather than an array, so it is parsed straight into
     * MyAppXSell.
     */
    public static MyAppXSell getApps(){
        if(appXSell==null){
            try {
                JSONResourceReader reader = new JSONResourceReader(AppLib.getContext().getResources(),
                        LangManager.getInstance().getContentFilesPath()+"apps.json",AppLib.getContext());
                appXSell = reader.constructUsingGson(MyAppXSell.class);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return appXSell;
    }


    /**
     * Resets all nine caches, so each getter reads its file again on its next call.
     */
    public static void invalidate(){
        listGames=null;
        appXSell=null;
        listQuestionCategory=null;
        listTestClass= null;
        questionSets=null;
        listAttachments = null;
        questionSetLearn = null;
        listQuestionCategoryLearn = null;
        questionSetDescriptor = null;
    }

    /**
     * Reads tests/attachments.json from the assets rather than the language content path,
     * streaming it with Gson's JsonReader. Each object is expected to list id, type and attachment
     * in that order, and an Attachment is added only when all three names matched; for example
     * {"id":"7","type":"img","attachment":"x"} becomes Attachment(7, "x", "img"). The result is
     * null when the file is missing, unreadable or has no complete entry, and then the next call
     * reads again.
     */
    public static List<Attachment> getAttachmentsReadAsstream(){
        if(listAttachments!=null){
            return listAttachments;
        }
        InputStreamReader inputStreamReader=null;
        InputStream inputStream=null;
        AssetManager assetManager = AppLib.getContext().getAssets();
        try {

            inputStream = assetManager.open("tests/attachments.json");
            inputStreamReader =new InputStreamReader(inputStream, "UTF-8");
            JsonReader jsonReader=new JsonReader(new BufferedReader(inputStreamReader));
            jsonReader.beginArray();
            while(jsonReader.hasNext()) {
                jsonReader.beginObject();
                String id = null;
                // Keys are matched by position: each nextName() call consumes the next key in the
                // object.
                if(jsonReader.nextName().equals("id")) {
                     id = jsonReader.nextString();
                }
                String type = null;
                if(jsonReader.nextName().equals("type")) {
                    type = jsonReader.nextString();
                }
                String text = null;
                if(jsonReader.nextName().equals("attachment")) {
                     text = jsonReader.nextString();
                }
                if(id!=null && type!=null && text!=null){
                    if(listAttachments== null)
                        listAttachments = new ArrayList<>();
                    // The id arrives as a JSON string and is parsed to int here.
                    listAttachments.add(new Attachment(Integer.valueOf(id).intValue(),text,type));
                }
                jsonReader.endObject();
            }
            jsonReader.endArray();


        }catch (FileNotFoundException ex){
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the stream releases the asset; the readers on it hold nothing else.
            if (inputStream != null) try { inputStream.close(); } catch (IOException ignored) { }
        }

        return listAttachments;

    }


    /**
     * Returns the cached set if present. Otherwise it reads <contentPath><code>.json,
     * Base64-decodes it twice, passes it to CryptoHelperV2.decrRi with the lowercased Game
     * password and a fixed string, and parses the result with Gson. Any exception there falls
     * through to a plain JSON read of the same file. If both fail it logs and returns null without
     * caching, so a later call tries again.
     */
    public static QuestionSet loadQuestionSetFromCode(String questionCode){
        Game game = new Game();
        QuestionSet tempSet = null;
        if(questionSets ==null){
            questionSets= new HashMap<>();
        }
        // Scans the cache entries by key; questionCode must not be null, because equals is called
        // on it.
        Iterator it = questionSets.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            String key= (String)pair.getKey();
            QuestionSet set= (QuestionSet)pair.getValue();
            if(questionCode.equals(key)){
                return set;
            }
        }

        try {


            byte[] fileBytes = CryptoHelper.loadFileAsBytesArray(LangManager.getInstance().getContentFilesPath() + questionCode + ".json");
            byte[] decodedOnce = Base64.decode(fileBytes, Base64.DEFAULT);
            byte[] decodedTwice = Base64.decode(decodedOnce, Base64.DEFAULT);

            String myVersion = new String(Arrays.copyOfRange(decodedTwice, 0, 1));

            String json;
            json = CryptoHelperV2.decrRi(decodedTwice, game.getPw().toLowerCase(), "1963254892172453");

            Gson gson = new Gson();
            tempSet = gson.fromJson(json, QuestionSet.class);

        }catch (Exception ex){
            ex.printStackTrace();
        }

        // Plain JSON fallback, used only when the decoding path produced no set.
        if(tempSet ==null) {
            try {
                JSONResourceReader reader = new JSONResourceReader(AppLib.getContext().getResources(),
                        LangManager.getInstance().getContentFilesPath() + questionCode + ".json", AppLib.getContext());
                tempSet = reader.constructUsingGson(QuestionSet.class);
            } catch (Exception e) {
                LogManager.getInstance().logException(new Exception("Error while reading QuetionSet from code:" + questionCode));
            }
        }
        // Each item is stamped with the parsed set's own code rather than questionCode. A set with
        // a null item list is returned but not cached.
        if(tempSet !=null && tempSet.getItems()!=null) {
            for (int n = 0; n < tempSet.getItems().size(); n++) {
                tempSet.getItems().get(n).setQuestionSetCode(tempSet.getCode());
            }
            questionSets.put(questionCode,tempSet);
        }
        return tempSet;
    }

    /**
     * idType 1 looks up a test class, which also matches legacy ids. Any other idType looks up a
     * category, and only for positive ids, so id 0 or below gives null.
     */
    public static QuestionSetGroup getQuestionSetGroupById(int id, int idType){
        QuestionSetGroup group = null;
        if(idType== 1){
            group = getTestClassById(id);
        }else {
            if(id>0)
                group = getQuestionSetCategoryById(id);
        }
        return group;
    }

    private static QuestionSetCategory getQuestionSetCategoryById(int id){

        List<QuestionSetCategory> categoryList= getQuestionCategoryDescriptor();
        if (categoryList == null) return null;
        for(int n=0;n<categoryList.size();n++){
            if( categoryList.get(n).getId()==id)
                return categoryList.get(n);
        }
        return null;
    }


    /**
     * The first pass matches current ids; only if none match does the second pass compare legacy
     * ids. With classes {id 3} and {id 5, legacyId 3}, id 3 returns the first class.
     */
    public static TestClass getTestClassById(int id){

        List<TestClass> classList= getTestClass();
        if(classList==null) return null;
        for(int n=0;n<classList.size();n++){
            if( classList.get(n).getId()==id)
                return classList.get(n);
        }

        // fall back to matching the legacy id
        for(int n=0;n<classList.size();n++){
            Integer legacyId = classList.get(n).getLegacyId();
            if(legacyId !=null && legacyId.intValue()==id)
                return classList.get(n);
        }
        return null;
    }

    /**
     * Builds the descriptor map on first use. Returns null for an unknown code, and for every code
     * when the descriptor failed to load, because the map then stays empty.
     */
    public static synchronized QuestionSet getQuestionSetDescriptorFromCode(String code){
        if(questionSetDescriptor ==null){
            loadQuestionSetDescriptorMap();
        }
        return questionSetDescriptor.get(code);

    }

    /**
     * Reads learn.json with the same double Base64 decoding and decrRi call as question sets, but
     * with no plain-JSON fallback. Entries with a duplicate code overwrite earlier ones.
     */
    private static void  loadQuestionSetLearnHTML() {

        if(questionSetLearn==null) {

            questionSetLearn = new HashMap<>();
            try {
                Game game = new Game();
                byte[] fileBytes = CryptoHelper.loadFileAsBytesArray(LangManager.getInstance().getContentFilesPath() + "learn.json");
                byte[] decodedOnce = Base64.decode(fileBytes, Base64.DEFAULT);
                byte[] decodedTwice = Base64.decode(decodedOnce, Base64.DEFAULT);

                String json;
                json = CryptoHelperV2.decrRi(decodedTwice, game.getPw().toLowerCase(), "1963254892172453");
                Gson gson = new Gson();
                QuestionSetLearn[] sets = gson.fromJson(json, QuestionSetLearn[].class);
                for (QuestionSetLearn set : sets) {
                    questionSetLearn.put(set.getCode(), set);
                }
            } catch (Exception ex) {
                LogManager.getInstance().logException(ex);
            }
        }
    }

    /**
     * After loading, the map is non-null, so a null result means the code is absent, including
     * after a failed load.
     */
    public static QuestionSetLearn getLearnByCode(String code){
        loadQuestionSetLearnHTML();
        if(questionSetLearn==null){
            return null;
        }
        return  questionSetLearn.get(code);
    }


    /**
     * Linear scan of the attachment list; the first entry with a matching id wins.
     */
    public static Attachment getAttachementById(int id){
        List<Attachment> list = getAttachmentsReadAsstream();
        if(list==null) return null;

        for(int n=0;n<list.size();n++){
            Attachment attachment = list.get(n);
            if(attachment.getId()==id) return attachment;
        }
        return null;
    }


    /**
     * Checks for null again because preloadDescriptors calls it directly, without the outer check
     * in getQuestionSetDescriptorFromCode. It stamps the category name onto the same QuestionSet
     * objects held in the cached category list, so those items carry it too. A later duplicate
     * code overwrites an earlier one.
     */
    private static synchronized void loadQuestionSetDescriptorMap(){

        if(questionSetDescriptor==null) {

            questionSetDescriptor =new HashMap<>();

            List<QuestionSetCategory> categories = ContentLoader.getQuestionCategoryDescriptor();
            // Without the descriptor the map stays empty, so lookups return null until invalidate().
            if (categories == null) return;
            for (int n = 0; n < categories.size(); n++) {
                QuestionSetCategory category = categories.get(n);
                for (int m = 0; m < category.getItems().size(); m++) {
                    QuestionSet set = category.getItems().get(m);
                    set.setCategory(category.getName());
                    questionSetDescriptor.put(set.getCode(),set);

                }
            }

        }

    }



 /**
  * Returns the first category containing a set with this code, or null when there is none or the
  * descriptor could not be read; every set in the descriptor needs a non-null code.
  */
 public static QuestionSetCategory getQuestionSetCategoryByCode(String code){

     List<QuestionSetCategory> categories =  ContentLoader.getQuestionCategoryDescriptor();
     if (categories == null) return null;
     for(int n=0;n<categories.size();n++){
         List<QuestionSet> setList =categories.get(n).getItems();
         for(int m=0;m<setList.size();m++){
             if(setList.get(m).getCode().equals(code))
                 return categories.get(n);
         }

     }
     return null;
 }

    /**
     * Preloads the category descriptors and the question set descriptor map.
     */
    public static void preloadDescriptors() {
        // Loading the category list first lets loadQuestionSetDescriptorMap reuse the cache
        // instead of doing the read inside its own lock.
        getQuestionCategoryDescriptor();
        loadQuestionSetDescriptorMap();
    }
}
