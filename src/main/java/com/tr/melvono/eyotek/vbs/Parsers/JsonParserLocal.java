/*
 * Pulls typed values out of JSON text or an already parsed JSON array, keyed by a field name
 * passed to each method. Methods that read jsonString parse it anew on each call, while the others
 * read the jsonArray given to the constructor, so the constructor chosen decides which methods
 * have data to read. Single-value methods read only the first object, and array methods take the
 * named field from each object in order. JSON errors are swallowed, so callers get defaults or
 * empty or partly filled arrays instead of exceptions.
 */
package com.tr.melvono.eyotek.vbs.Parsers;

import android.graphics.Color;
import android.text.Html;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserLocal {
	
	/**
	 * Shared by both date methods and both date-array methods; each first turns any 'T' into a
	 * space, so a value shaped yyyy-MM-ddTHH:mm:ss parses the same as one with a space.
	 */
	static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
	
	private String jsonString;

	private JSONArray jsonArray;
	
	public JsonParserLocal() {  }
	
	public JsonParserLocal(String jsonString) {
		this.jsonString = jsonString; 
	}
	
	public JsonParserLocal(JSONArray jsonArray) {
		this.jsonArray = jsonArray; 
	}
	
	public String jsonParserToString(String codeCode) {
		String data = "";
		try {
			JSONArray jsonarray = new JSONArray(jsonString);
			JSONObject jsonobject = jsonarray.getJSONObject(0);
			// An empty array, a first element that is not an object, or a missing key each throw
			// here, so the method returns the empty string.
			data = jsonobject.getString(codeCode);
			Log.d("JSON data: ", data);
	
		} catch (JSONException e) { }
		return data;
	}
	
	public int jsonParserToInt(String codeCode) {
		int data = 0;
		try {
			JSONArray jsonarray = new JSONArray(jsonString);
			JSONObject jsonobject = jsonarray.getJSONObject(0);
			// A missing or non-integer value leaves the result at 0, which a caller cannot tell
			// apart from a stored zero.
			data = jsonobject.getInt(codeCode);
			Log.d("JSON int data: ", data+"" );
	
		} catch (JSONException e) { }
		return data;
	}
	
	public String jsonParserJsonarrayToString(String codeCode) {
		String data = "";
		try {
			JSONObject jsonobject = jsonArray.getJSONObject(0);
			data = jsonobject.getString(codeCode);
			Log.d("JSON data: ", data);
	
		} catch (JSONException e) { }
		return data;
	}
	
	public Date jsonParserToDate(String codeCode) {
		Date data = null;
		try {
			JSONArray jsonarray = new JSONArray(jsonString);
			JSONObject jsonobject = jsonarray.getJSONObject(0);
			try {
				// ParseException is handled apart from JSON errors, but both paths leave null as
				// the result.
				data = formatter.parse(jsonobject.getString(codeCode).replace('T',' '));
			} catch (ParseException e) {
				e.printStackTrace();
			} 
	
		} catch (JSONException e) { }
		return data;
	}
	
	public String[] jsonParserToArray(String codeCode) {
		String[] dataTree = {};
		try {
			
			JSONArray aItems = new JSONArray(jsonString);
			
			dataTree = new String[aItems.length()]; 
			
			// If any element fails, the catch replaces the whole result with an empty array,
			// discarding entries already read.
			for (int i=0; i<dataTree.length; i++) { 
				dataTree[i] = aItems.getJSONObject(i).getString(codeCode);
				Log.d("Json Menu ", i+" "+ dataTree[i]);
				}
			
		} catch (JSONException e) { dataTree = new String[0]; }

		return dataTree;
	}

	public int[] jsonParserStringToIntArray(String codeCode) {
		int[] dataTree = {};
		try {

			JSONArray aItems = new JSONArray(jsonString);

			dataTree = new int[aItems.length()];

			// As in jsonParserToArray, a failure anywhere yields an empty array rather than a
			// partial one.
			for (int i=0; i<dataTree.length; i++) {
				dataTree[i] = aItems.getJSONObject(i).getInt(codeCode);
				Log.d("Json Menu ", i+" "+ dataTree[i]);
			}

		} catch (JSONException e) { dataTree = new int[0]; }

		return dataTree;
	}
	public String[] jsonParserJsonarrayToArray(String codeCode) {
		
		String[] dataTree = {};
		try {
			// Unlike the jsonString-based array methods, a JSON error here keeps the full-length
			// array, with nulls from the failing index on.
			dataTree = new String[jsonArray.length()]; 
			
			for (int i=0; i<dataTree.length; i++) { 
				// Values are trimmed, and the text null in any letter case becomes an empty
				// string; for example " NULL " gives "" and " ab " gives "ab".
				dataTree[i] = jsonArray.getJSONObject(i).getString(codeCode).trim().equalsIgnoreCase("null") ? "" : jsonArray.getJSONObject(i).getString(codeCode).trim();
				Log.d("Json Menu ", i+" "+ dataTree[i]); 
				  }
		} catch (JSONException e) { }

		return dataTree;
	}
	
	public boolean[] jsonParserJsonarrayToBoolArray(String codeCode) {
		boolean[] dataTree = {};
		try {
			dataTree = new boolean[jsonArray.length()]; 
			
			for (int i=0; i<dataTree.length; i++) { 
				// A failing element stops the loop, leaving it and later slots false.
				dataTree[i] = jsonArray.getJSONObject(i).getBoolean(codeCode);
				Log.d("Json Menu ", i+" "+ dataTree[i]); 
				  }
		} catch (JSONException e) { }

		return dataTree;
	}
	
	public boolean[] jsonParserToBoolArray(String codeCode) {
		boolean[] dataTree = {};
		try {
			dataTree = new boolean[jsonArray.length()]; 
			
			for (int i=0; i<dataTree.length; i++) { 
				// Reads the field as text and parses it, so only "true" in any letter case gives
				// true; "yes", "1" or anything else gives false rather than an error.
				dataTree[i] = Boolean.parseBoolean(jsonArray.getJSONObject(i).getString(codeCode));
				Log.d("Json Menu ", i+" "+ dataTree[i]); 
				  }
		} catch (JSONException e) { }

		return dataTree;
	}
	
	public boolean jsonParserToBoolean(String codeCode) {
		boolean data = false;
		try {
			JSONArray jsonarray = new JSONArray(jsonString);
			JSONObject jsonobject = jsonarray.getJSONObject(0);
			data = jsonobject.getBoolean(codeCode);
			Log.d("JSON int data: ", data+"" );
	
		} catch (JSONException e) { }
		return data;
	}
	
	
	public int[] jsonParserToIntArray(String codeCode) {
		int[] dataTree = {};
		try {
			dataTree = new int[jsonArray.length()]; 
			
			for (int i=0; i<dataTree.length; i++) { 
				// A failing element stops the loop, leaving it and later slots at 0.
				dataTree[i] = jsonArray.getJSONObject(i).getInt(codeCode);
				Log.d("Json Menu ", i+" "+ dataTree[i]); 
				  }
		} catch (JSONException e) { }

		return dataTree;
	}
	
	public double[] jsonParserToDoubleArray(String codeCode) {
		double[] dataTree = {};
		try {
			dataTree = new double[jsonArray.length()]; 
			
			for (int i=0; i<dataTree.length; i++) { 
				// A failing element stops the loop, leaving it and later slots at 0.0.
				dataTree[i] = jsonArray.getJSONObject(i).getDouble(codeCode);
				Log.d("Json Menu ", i+" "+ dataTree[i]); 
				  }
		} catch (JSONException e) { }

		return dataTree;
	}
	
	@SuppressWarnings("deprecation")
	public String[] jsonParserHtmlToArray(String codeCode) {
		String[] dataTree = {};
		try {
			dataTree = new String[jsonArray.length()]; 
			
			for (int i=0; i<dataTree.length; i++) { 
				// Markup is stripped and entities are decoded; for example, "&amp;" becomes "&".
				dataTree[i] = Html.fromHtml(jsonArray.getJSONObject(i).getString(codeCode)).toString();
				Log.d("Json Menu ", i+" "+ dataTree[i]); 
				  }
		} catch (JSONException e) { }

		return dataTree;
	}
	
	public Date[] jsonParserJsonarrayToDateArray(String codeCode) {
		
		Date[] dataTree = {};
		try {
			dataTree = new Date[jsonArray.length()]; 
			
			for (int i=0; i<dataTree.length; i++) { 
				// A bad date stops the loop just like a JSON error, leaving null from that index
				// on.
				dataTree[i] = formatter.parse(jsonArray.getJSONObject(i).getString(codeCode).replace('T',' '));
				Log.d("Json Menu ", i+" "+ dataTree[i]); 
				  }
		} catch (JSONException | ParseException e) { }

		return dataTree;
	}
	
	public int[] jsonParserToColorArray(String codeCode) {
		
		int[] dataTree = {};
		try {
			JSONArray aItems = new JSONArray(jsonString);

			dataTree = new int[aItems.length()]; 
			
			for (int i=0; i<dataTree.length; i++) { 
				// Only seven-character strings such as "#1A2B3C" go to Color.parseColor; shorter
				// or longer ones, including eight-digit forms with alpha, become Color.BLACK.
				dataTree[i] = (aItems.getJSONObject(i).getString(codeCode).length() == 7) ? Color.parseColor(aItems.getJSONObject(i).getString(codeCode)) : Color.BLACK;
				} 

		} catch (JSONException e) { e.printStackTrace(); }
		 
		return dataTree;
	}

	public Date[] jsonParserToDateArray(String codeCode) {

		Date[] dataTree = {};
		try {
			JSONArray aItems = new JSONArray(jsonString);
			dataTree = new Date[aItems.length()];

			for (int i = 0; i < dataTree.length; i++) {
				// Parses jsonString again and, on any error, keeps the partly filled array with
				// nulls rather than resetting it as jsonParserToArray does.
				dataTree[i] = formatter.parse(aItems.getJSONObject(i).getString(codeCode).replace('T', ' '));
				Log.d("Json Menu ", i + " " + dataTree[i]);
			}

		} catch (JSONException | ParseException e) { }

		return dataTree;
	}
}
