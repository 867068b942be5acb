/*
 * Keeps the dashboard's loaded solar fields, a lookup of those fields by site id, paging counters
 * and string extras in one lazily created shared instance. Fields are added through addSolarFields
 * and putField, and callers set and read the paging values directly. reset clears the id map and
 * the extras and puts all four paging counters back to zero. The plain solarFields list is emptied
 * only by clearSolarFields, not by reset.
 */
package app.chart;

import android.content.Context;

import com.evnelio.common.models.SolarField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DashboardState {

    private static DashboardState instance;
    private ArrayList<SolarField> solarFields;
    /**
     * Keeps insertion order, so iteration follows the order in which ids were first put. Putting
     * an existing id again replaces its value but keeps its place.
     */
    private LinkedHashMap<Long, SolarField> fieldsById;

    private int pageNumber = 0;
    private int totalPages = 0;
    private int pageSize = 0;
    private int offset = 0;

    private Map<String, String> extras;

    /**
     * The constructor is public, so callers can create instances that are separate from the shared
     * one.
     */
    public DashboardState() {
        this.solarFields = new ArrayList<>();
        this.fieldsById = new LinkedHashMap<>();
        this.extras = new HashMap<>();
    }


    public static synchronized DashboardState getInstance() {
        if (instance == null) {
            instance = new DashboardState();
        }
        return instance;
    }

    /**
     * Appends in order without checking for duplicates. The null branch copies the given list
     * instead of keeping it. A null argument throws.
     */
    public void addSolarFields(List<SolarField> fieldList) {
        if (solarFields == null) solarFields = new ArrayList<>(fieldList);
        else solarFields.addAll(fieldList);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }


    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }


    public int getOffset() {
        return offset;
    }

    /**
     * Returns the live map, so changes a caller makes show up here.
     */
    public LinkedHashMap<Long, SolarField> getFieldsById() {
        return fieldsById;
    }


    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }


    public void clearSolarFields() {
        if(solarFields != null) {
            solarFields.clear();
        }
    }

    public void clearFieldsById() {
        if(fieldsById != null) {
            fieldsById.clear();
        }
    }


    public int getTotalPages() {
        return totalPages;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void putField(SolarField solarField) {
        if (fieldsById == null) fieldsById = new LinkedHashMap<>();
        // Keyed by getSiteId, so a second field with the same site id replaces the first one.
        fieldsById.put(solarField.getSiteId(), solarField);
    }

    /**
     * Kept in extras, so reset() forgets it too. null removes it.
     */
    public void setSearchQuery(String searchQuery) {
        if (extras == null) extras = new HashMap<>();
        // A null query removes the key entirely, so nothing stays behind under it.
        if (searchQuery == null) extras.remove("search_query");
        else extras.put("search_query", searchQuery);
    }

    public void clearExtras() {
        if(extras != null) {
            extras.clear();
        }
    }

    public void reset(Context context) {
        clearFieldsById();
        clearExtras();
        // Paging goes back to page 0 with a page size and offset of 0, the same values the fields
        // start with.
        pageNumber = 0;
        totalPages = 0;
        pageSize = 0;
        offset = 0;
    }

    public void onMessage(String message) {


    }

}
