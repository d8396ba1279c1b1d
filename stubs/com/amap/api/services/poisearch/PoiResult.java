package com.amap.api.services.poisearch;

import java.util.List;

/** Stand-in for AMap's place search result (old search API): the query and the places found. */
public class PoiResult {

    private final PoiSearch.Query query;
    private final List<PoiItemDetail> pois;

    public PoiResult(PoiSearch.Query query, List<PoiItemDetail> pois) {
        this.query = query;
        this.pois = pois;
    }

    public PoiSearch.Query getQuery() {
        return query;
    }

    public List<PoiItemDetail> getPois() {
        return pois;
    }
}
