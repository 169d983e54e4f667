// Replacement for the citypicker library's data loader (com.lljjcoder.style.citylist.utils), written for this project: reads the small place list beside it.
package com.lljjcoder.style.citylist.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Provinces with their cities and districts, read once from city_data.json. */
public class CityListLoader {
    public static class Province {
        public String name;
        public List<City> city;
    }

    public static class City {
        public String name;
        public List<String> area;
    }

    private static final CityListLoader INSTANCE = new CityListLoader();
    private List<Province> provinces;

    public static CityListLoader getInstance() {
        return INSTANCE;
    }

    public synchronized void loadProData(Context context) {
        if (provinces != null) {
            return;
        }
        try (Reader in = new InputStreamReader(
                CityListLoader.class.getResourceAsStream("city_data.json"), StandardCharsets.UTF_8)) {
            provinces = new ArrayList<>(Arrays.asList(new Gson().fromJson(in, Province[].class)));
        } catch (Exception e) {
            throw new IllegalStateException("city_data.json unreadable", e);
        }
    }

    public synchronized List<Province> getProListData() {
        return provinces;
    }
}
