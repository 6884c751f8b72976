/*
 * Keeps a process-wide singleton list of VkCities built from raw maps of city data. The first get
 * call builds the list from maps with the keys id, title and area; later calls return the existing
 * instance and ignore their argument. ClearCitiesLab resets all static state, so the next get
 * rebuilds from new data. getCity scans the list linearly.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/* источник для хранения и управления 
    списками городов*/
public class VkCitiesLab {
    int cc;

    private static ArrayList<HashMap<String, String>> citiesList;
    private static ArrayList<VkCities> vkCities;

    private static ArrayList<VkCities> mCities;


    private static VkCitiesLab sCitiesLab;

    static VkCities city;
    /**
     * Возвращает единственный экземпляр, создавая его при первом вызове. Метод синхронизирован
     */
    public static synchronized VkCitiesLab get(ArrayList<HashMap<String, String>> cities) {
        if (sCitiesLab == null){
            sCitiesLab = new VkCitiesLab(cities);
        }
        return sCitiesLab;
    }

    public static void ClearCitiesLab(){
        sCitiesLab = null;
        mCities = null;
        citiesList = null;
        vkCities = null;
        city = null;
        Log.d("Clear", "DONE");
    }

    private VkCitiesLab(ArrayList<HashMap<String, String>> cities) {


        mCities = new ArrayList<>();
        vkCities = new ArrayList<>();
        citiesList = new ArrayList<>();

        citiesList = cities;



        if (citiesList != null){
            for (int i=0; i < citiesList.size(); i++){


                // A map lacking any of these keys yields null for that field on the new VkCities.
                String cityId = citiesList.get(i).get("id");
                String cityTitle = citiesList.get(i).get("title");
                Log.d("cityName", String.valueOf(cityTitle));
                String area = citiesList.get(i).get("area");

                city = new VkCities();

                city.setCityId(cityId);
                city.setCityName(cityTitle);
                city.setArea(area);


                vkCities.add(city);

            }
        }

        Log.d("SetCities", "DONE");


        mCities = vkCities;


    }

    public List<VkCities> getCities(){
        return mCities;
    }

    /**
     * Compares each city's getId() with equals and returns the first match, or null if none
     * matches.
     */
    public VkCities getCity(UUID id){
        for(VkCities vkCities : mCities){
            if(vkCities.getId().equals(id)){
                return vkCities;
            }
        }
        return null;
    }
}
