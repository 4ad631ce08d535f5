/*
 * Plain data holder used for several kinds of records: full recipes, short id/name/ingredient
 * entries, URL-response pairs, search strings, notes with times, and stories. Each constructor
 * fills one group of fields, and the setters and getters read and write single fields directly
 * without checks. Fields that no constructor or setter has set stay null, or 0 for the int fields.
 */
package com.melvonex.kitchenbook;

public class Contact 
{
	/**
	 * Integer ids default to 0 when no constructor or setter sets them.
	 */
	int _id3,_id4,_sid2,_sid5,_id;
	/**
	 * Fields sharing a numeric suffix belong to one group: 3 for a URL with its response, 5 for
	 * story fields, 2 for the short recipe entry.
	 */
	String _search6,_response3,_url3,_id2,_note4,_ringtime4,_settime4,_ingrediants2,_name2;
	String _storyurl5,_storyimgurl5,_auther5,_storytitle5,_storydesc5,_autherimg5,_name;
    String _imageurl,_duration,_ingrediants,_directions,_servings,_calory,_nutfacts;
     

    public Contact(){

    }


/**
 * Full recipe record with its numeric id; every value is stored exactly as passed.
 */
public Contact(int id, String name ,String imageurl,String duration,String ingrediants,String directions,String servings,String calory,String nutfacts)
{
    this._id = id;
    this._name = name;
    this._imageurl=imageurl;
    this._duration=duration;
    this._ingrediants=ingrediants;
    this._directions=directions;
    this._servings=servings;
    this._calory=calory;
    this._nutfacts=nutfacts;
}

    /**
     * Fills only the search string.
     */
    public Contact(String search)
    {
        this._search6 = search;
    }

    /**
     * Stores a URL together with the response text received for it.
     */
    public Contact(String url,String response)
    {
        this._url3 = url;
        this._response3 = response;
    }

    /**
     * Fills the separate 2-suffixed id, name and ingredient fields, leaving _id and _name
     * untouched.
     */
    public Contact(String id2,String name2,String ingrediants2)
    {
        this._id2 = id2;
        this._name2 = name2;
        this._ingrediants2 = ingrediants2;
    }

    /**
     * The author image is the fourth parameter, after the author name and before the title.
     */
    public Contact(String storyurl,String storyimgurl,String auther,String autherimg,String storytitle,String storydesc)
    {
        this._storyurl5 = storyurl;
        this._storyimgurl5 = storyimgurl;
        this._auther5 = auther;
        this._autherimg5 = autherimg;
        this._storytitle5 = storytitle;
        this._storydesc5 = storydesc;
    }

    /**
     * Same recipe fields as the constructor with an id, but _id stays 0.
     */
    public Contact(String name,String imageurl,String duration,String ingrediants,String directions,String servings,String calory,String nutfacts)
    {
        this._name = name;
        this._imageurl=imageurl;
        this._duration=duration;
        this._ingrediants=ingrediants;
        this._directions=directions;
        this._servings=servings;
        this._calory=calory;
        this._nutfacts=nutfacts;
    }

public void setID(int id) { this._id = id; }
/**
 * The parameter here is named id but holds the note text; the ring time and set time setters below
 * follow the same pattern.
 */
public void setNOTE4(String id) { this._note4 = id; }
public void setRINGTIME4(String id) { this._ringtime4 = id; }
public void setSETTIME4(String id) { this._settime4 = id; }
public void setName(String name) { this._name = name; }
public void setName2(String name) { this._name2= name; }
public void setImageurl(String imgurl) { this._imageurl = imgurl; }
public void setDuration(String duration) { this._duration = duration; }
public void setCalory(String calory) { this._calory = calory; }
public void setNutfacts(String nutfacts) { this._nutfacts = nutfacts; }

    public void setIngrediants(String ingrediants) {
        this._ingrediants = ingrediants;
    }

    public void setDirections(String directions) {
        this._directions = directions;
    }

    public void setServings(String servings) {
        this._servings = servings;
    }

public void setURL3(String URL) { this._url3 = URL; }
public void setRESPONSE3(String RESPONSE) { this._response3 = RESPONSE; }
public void setID2(String id2) { this._id2 = id2; }
/**
 * These numeric ids are ints, unlike the String id set by setID2.
 */
public void setID3(int id3) { this._id3 = id3; }
public void setID4(int id4) { this._id4 = id4; }
public void setSID2(int sid2) { this._sid2 = sid2; }
public void setIng2(String ingrediants) { this._ingrediants2 = ingrediants; }
public void setSearches(String search) { this._search6 = search; }

public void setStoryurl(String url) { this._storyurl5 = url; }
public void setStoryimgurl(String img) { this._storyimgurl5 = img; }
public void setAuther(String auther) { this._auther5 = auther; }
public void setAutherimg(String autherimg) { this._autherimg5 = autherimg; }
public void setStorytitle(String title) { this._storytitle5 = title; }
public void setStorydesc(String desc) { this._storydesc5 = desc; }



/**
 * Getters return null, or 0 for int fields, when the value was never set.
 */
public String getNOTE4() { return this._note4; }
public String getRINGTIME4() { return this._ringtime4; }
public String getSETTIME4() { return this._settime4; }
public int getID() { return this._id; }
public String getName() { return this._name; }
public String getName2() { return this._name2; }

public String getImageurl() { return this._imageurl; }
public String getDuration() { return this._duration; }

public String getIngrediants() { return this._ingrediants; }
public String getCalory() { return this._calory; }
public String getNutfacts() { return this._nutfacts; }
public String getURL3() { return this._url3; }
public String getRESPONSE3() { return this._response3; }
public String getID2() { return this._id2; }
public int getID3() { return this._id3; }
public int getID4() { return this._id4; }
public int getSID2() { return this._sid2; }
public String getIng2() { return this._ingrediants2; }
public String getSearches() { return this._search6; }

public String getStoryurl() { return this._storyurl5; }
public String getStoryimgurl() { return this._storyimgurl5; }
public String getAuther() { return this._auther5; }
public String getAutherimg() { return this._autherimg5; }
public String getStorytitle() { return this._storytitle5; }
public String getStorydesc() { return this._storydesc5; }

public String getDirections() {
        return this._directions;
    }

public String getServings() {
        return this._servings;
    }



    
}
