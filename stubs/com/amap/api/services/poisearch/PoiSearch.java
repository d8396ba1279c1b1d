package com.amap.api.services.poisearch;

/**
 * Stand-in for AMap's POI search (old search API): the query and listener types. No place search
 * can be had here, so there is no search call.
 */
public class PoiSearch {

    /** A place search: words, category and city. */
    public static class Query {
        private final String query;
        private final String category;
        private final String city;

        public Query(String query, String category, String city) {
            this.query = query;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return query;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail result, int rCode);
    }
}
