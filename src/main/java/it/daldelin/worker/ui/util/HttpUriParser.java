/*
 * Maps a web-portal URI to the app's menu destination. The URI must start with BASE_URL. Detail
 * patterns are tried first and also pull an ID out of the path. Then the longest matching section
 * key is chosen and getMenuLink adjusts it, for example by preselecting a tab. Both tables are
 * regex keys mapped to HomeActivity.MenuItems entries and are filled once, when the class loads.
 */
package it.daldelin.worker.ui.util;

import android.net.Uri;

import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.menu.MenuLink;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

public class HttpUriParser {

    public final static String BASE_URL = "http://www.worker-portal.example";

    /**
     * Keys are regexes whose fixed part, up to the first '[', is stripped from the path to leave
     * the ID.
     */
    protected static HashMap<String, MenuLink> indexMapDetail = new HashMap<>();

    static {
        indexMapDetail.put("RicercaLavoro/Annuncio/[a-zA-Z0-9]+/[a-zA-Z-]+", HomeActivity.MenuItems.ANNUNCI_DETTAGLIO); // RicercaLavoro/Annuncio/idProposta/Cocnatenazione-delle-stringhe-presenze...
        indexMapDetail.put("PersonalArea/Applications/JobDetail/[0-9]+", HomeActivity.MenuItems.ANNUNCI_DETTAGLIO); // PersonalArea/Applications/JobDetail/idAnnuncio
        indexMapDetail.put("PersonalArea/Jobs/DetailJobs/[0-9]+", HomeActivity.MenuItems.RAPPORTI_LAVORO_DETTAGLIO); // PersonalArea/Jobs/DetailJobs/idAnnuncio

    }


    protected static HashMap<String, MenuLink> indexMap = new HashMap<>();
    static {
        indexMap.put("PersonalArea/Home", HomeActivity.MenuItems.DASHBOARD);
        indexMap.put("Notifiche", HomeActivity.MenuItems.NOTIFICHE);
        indexMap.put("Candidature", HomeActivity.MenuItems.CANDIDATURE);
        indexMap.put("Documents", HomeActivity.MenuItems.DOCUMENTI);
        indexMap.put("Documents/Sign", HomeActivity.MenuItems.DOCUMENTI);
        indexMap.put("Documents/Archive", HomeActivity.MenuItems.DOCUMENTI);
        indexMap.put("RicercaLavoro/CandidatiRicercaLavoro",HomeActivity.MenuItems.ANNUNCI);
        indexMap.put("PersonalArea/Applications/Create",HomeActivity.MenuItems.ANNUNCI);
        indexMap.put("Meetings", HomeActivity.MenuItems.MEETING);
        indexMap.put("News", HomeActivity.MenuItems.NEWS);
        indexMap.put("Company/Assignments", HomeActivity.MenuItems.RICHIESTE_DISPONIBILITA);
        indexMap.put("PersonalArea/Jobs", HomeActivity.MenuItems.RAPPORTI_LAVORO);
    }

    /**
     * Returns the Menu item based on the Uri given
     */
    public static MenuLink parse(Uri uri) {
        // The check is a plain prefix match on the whole string, so a URI with a different scheme
        // or host returns null.
        if (uri == null || !uri.toString().startsWith(BASE_URL))
            return null;

        String path = uri.getPath();

        // A URI with an empty path, such as the bare base address, opens the dashboard.
        if (path != null && !path.isEmpty()) {

            // Cerco nei deeplink con ID. They come first, since a section key such as
            // "PersonalArea/Jobs" also matches a detail page under it.
            for (String patternKey: indexMapDetail.keySet() ) {
                Pattern regexPattern = Pattern.compile(patternKey);
                boolean match = regexPattern.matcher(uri.toString()).find(0);
                if (match) {
                    // This takes the part of the key before the first '['. For
                    // "PersonalArea/Applications/JobDetail/[0-9]+" and path
                    // "/PersonalArea/Applications/JobDetail/42", the ID is "42"; a title after
                    // the ID ("RicercaLavoro/Annuncio/42/Magazziniere") is left out.
                    String pathSenzaDetail = patternKey.split("\\[")[0];

                    String detailID = path.replace("/" + pathSenzaDetail,"").split("/")[0];
                    MenuLink ml = indexMapDetail.get(patternKey);
                    // The ID is set on the MenuLink object held in the map, and that same object
                    // is returned, not a copy.
                    ml.setDeepLinkId(detailID);
                    return ml;
                }
            }

            // Keys are unanchored regexes searched with find() in the whole URI string. HashMap
            // order is unspecified, so when keys overlap, such as "Documents" and
            // "Documents/Sign", the longest matching key is taken.
            String chiave = null;
            for (String patternKey : indexMap.keySet() ) {
                Pattern regexPattern = Pattern.compile(patternKey);
                boolean match = regexPattern.matcher(uri.toString()).find(0);
                if (match && (chiave == null || patternKey.length() > chiave.length())) {
                    chiave = patternKey;
                }
            }
            if (chiave != null)
                return getMenuLink(indexMap.get(chiave), chiave);
        } else
            return HomeActivity.MenuItems.DASHBOARD;


        // Reached when the path is not empty but no key matches it.
        return null;
    }

    /**
     * Splits the key on '/': the first segment picks the case and the remaining segments are the
     * parameters. For "Documents/Archive" the key is "Documents" and the parameter is "Archive",
     * which clears the deep-link ID and preselects the Archive tab. "Documents/Sign" and keys with
     * no matching case, such as "News", return the link unchanged. The caller only passes a key
     * that matched, so patternKey is not null here.
     */
    private static MenuLink getMenuLink(MenuLink menuLink, String patternKey) {
        String parameterKey = null;
        String[] parameterValue = null;
        if (patternKey != null && !patternKey.isEmpty()) {
            String[] splitted = patternKey.split("/");
            parameterKey = splitted[0]; // Key
            if (splitted.length > 1) {
                parameterValue = new String[splitted.length - 1];
                for (int i = 0; i < parameterValue.length; i++)
                    parameterValue[0] = splitted[i + 1];
            }
        }

        switch (parameterKey) {
            case "Documents":
                if (parameterValue != null) {
                    if (parameterValue[0].startsWith("Archive")) {
                        menuLink.deepLinkId = null;
                        menuLink.setPreselectedTab(parameterValue[0]);
                    }
                }
                break;
        }
        return menuLink;
    }
}
