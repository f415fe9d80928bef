/*
 * Queries a walking distance matrix service for one origin and several destinations and turns the
 * reply into a list of per-destination results. Either constructor sets the request URL and then
 * calls parse immediately, so creating an object performs a blocking HTTP round trip. getResult
 * only returns what parse left behind. Failures are printed rather than thrown, which leaves the
 * list short or empty.
 */
package com.obrifen.atm.googleapi;

import com.google.android.gms.maps.model.LatLng;
import com.obrifen.atm.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDistanceMatrixParser {

	private String url;
	/**
	 * Filled only by parse, one entry per reply element, and stays empty when the request or the
	 * JSON reading fails.
	 */
	private List<MatrixResult> matrixResultList;
	
	/**
	 * Costruttore 1
	 * 
	 * @param latLngList - lista di posizioni, con la posizione di partenza alla prima posizione, le altre posizioni sono destinazioni
	 * @throws Exception
	 */
	public JsonDistanceMatrixParser(List<LatLng> latLngList) throws Exception{
		// The first point is the origin, so the list must hold at least one element; for example
		// (38.016435, 12.525419) becomes the text 38.016435,12.525419.
		String sourceString = String.format("%s,%s",latLngList.get(0).latitude,latLngList.get(0).longitude);
		List<String> destinations = new ArrayList<String>();
		for (int i=1;i<latLngList.size(); i++){
			destinations.add(String.format("%s,%s",latLngList.get(i).latitude,latLngList.get(i).longitude));
		}
		// Destinations are joined with a pipe and both parts are URL-encoded, so commas become %2C
		// and pipes %7C in the query string.
		String destinationString = StringUtil.join(destinations, "|");
		url = String.format("http://maps.googleapis.com/maps/api/distancematrix/json?origins=%s&destinations=%s&mode=walking&language=it-IT&sensor=false",URLEncoder.encode(sourceString,"UTF-8"),URLEncoder.encode(destinationString,"UTF-8"));
		matrixResultList = new ArrayList<MatrixResult>();
		parse();
	}
	
	/**
	 * Costruttore 2
	 * 
	 * @param url - url
	 */
	public JsonDistanceMatrixParser(String url){
		this.url = url;
		matrixResultList = new ArrayList<MatrixResult>();
		parse();
	}

	public List<MatrixResult> getResult(){
		return matrixResultList;
	}

	private void parse(){
		String jsonOutput = "";
		InputStream is = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try{
			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}catch(ClientProtocolException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		
		// If the request threw, is is still null and reading fails here; the exception is caught,
		// jsonOutput stays empty and the JSON step then adds no results.
		try{
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8000);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null){
				sb.append(line);
			}
			is.close();
			jsonOutput = sb.toString();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The connection manager is shut down whether or not reading succeeded.
			httpClient.getConnectionManager().shutdown();
		}
		
		try{
			JSONObject contenitore = new JSONObject(jsonOutput);
			JSONArray rows = contenitore.getJSONArray("rows");
			// Only the first row is read, which matches the single origin; its elements follow the
			// order of the destinations.
			JSONObject row = rows.getJSONObject(0);
			JSONArray elements = row.getJSONArray("elements");
			for (int i=0;i<elements.length();i++){
				JSONObject e = elements.getJSONObject(i);
				MatrixResult matrixResult = new MatrixResult();
				matrixResult.status   = e.getString("status").equals("OK");
				// For a non-OK element, distance and duration stay null, so callers must check
				// status before unboxing them.
				if (matrixResult.status){
					matrixResult.distance = e.getJSONObject("distance").getDouble("value");
					matrixResult.duration = e.getJSONObject("duration").getDouble("value");
				}
				matrixResultList.add(matrixResult);
			}
		}
		catch (JSONException e){
			e.printStackTrace();
		}
	}
	
    /**
     * Builds an origin plus two destinations and runs one request; the result is never read.
     */
    public static void main(String[] args) throws Exception{
		LatLng latLngList[] = new LatLng[3];
		latLngList[0] = new LatLng(38.016435,12.525419);
		latLngList[1] = new LatLng(38.013983,12.509111);
		latLngList[2] = new LatLng(38.014131,12.516318);
		new JsonDistanceMatrixParser(Arrays.asList(latLngList));
	}	
	
    /**
     * Inner, non-static class, so each instance carries a reference to the parser that created it.
     */
    public class MatrixResult{
    	public Double distance;
    	public Double duration;
    	public boolean status;
    	
    }
}
