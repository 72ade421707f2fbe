/*
 * Keeps per-page on/off flags for drawing sign areas and for hit testing, keyed by a page id
 * string, in two static maps shared across the process. A lookup for a page with no entry falls
 * back to defaultDraw or defaultHit, read at call time. Changing a default therefore affects every
 * page without its own entry.
 */
package com.calratec.pdfviewer.configuration;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SignAreaConfiguration {
    /**
     * Public and mutable; a default is read on each lookup miss, so it is never snapshotted into a
     * page entry.
     */
    public static Boolean defaultHit=true;
    public static Boolean defaultDraw=true;
    /**
     * Declared as HashMap but built as LinkedHashMap, so entries keep insertion order.
     */
    private static HashMap<String, Boolean> drawStatus=new LinkedHashMap<String, Boolean>();
    private static HashMap<String, Boolean> hitStatus=new LinkedHashMap<String, Boolean>();

    /**
     * Storing null for a page acts like having no entry: get returns null, so the default applies.
     */
    public static void setDraw(String page_id,Boolean status){drawStatus.put(page_id,status);}
    public static void setHit(String page_id,Boolean status){
        hitStatus.put(page_id,status);
    }
    public static Boolean getDraw(String page_id){
        Boolean status=drawStatus.get(page_id);
        if(status==null){
            return defaultDraw;
        }
        return status;
    }
    public static Boolean getHit(String page_id){
        Boolean status=hitStatus.get(page_id);
        if(status==null){
            return defaultHit;
        }
        return status;
    }

    /**
     * Swapping in new maps drops every page entry at once. After that, each lookup returns the
     * current defaults until setDraw or setHit is called again.
     */
    public static void clean(){
        drawStatus=new LinkedHashMap<String, Boolean>();
        hitStatus=new LinkedHashMap<String, Boolean>();
    }
}
