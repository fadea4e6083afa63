package it.daldelin.worker.ui.util;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import it.daldelin.worker.ui.HomeActivity;
import it.daldelin.worker.ui.menu.MenuLink;

import java.util.HashMap;

public class AppUriParser {

    public static final String BASE_URL = "trk://";
    /**
     * Keys are URI hosts, with ".detail" added for a section's detail screen. Several keys can
     * point to the same entry, for example "ricercalavoro" and "annunci".
     */
    protected static HashMap<String, MenuLink> indexMap = new HashMap<>();

    static {
        indexMap.put("", HomeActivity.MenuItems.DASHBOARD);
        indexMap.put("home", HomeActivity.MenuItems.DASHBOARD);
        indexMap.put("dashboard", HomeActivity.MenuItems.DASHBOARD);
        indexMap.put("notifiche", HomeActivity.MenuItems.NOTIFICHE);
        indexMap.put("notifiche.detail", HomeActivity.MenuItems.NOTIFICHE_DETTAGLIO);
        indexMap.put("candidature", HomeActivity.MenuItems.CANDIDATURE);
        indexMap.put("documenti", HomeActivity.MenuItems.DOCUMENTI);
        indexMap.put("documenti.detail", HomeActivity.MenuItems.DOCUMENTI_DETTAGLIO);
        indexMap.put("annunci", HomeActivity.MenuItems.ANNUNCI);
        indexMap.put("annunci.detail", HomeActivity.MenuItems.ANNUNCI_DETTAGLIO);
        indexMap.put("ricercalavoro", HomeActivity.MenuItems.ANNUNCI);
        indexMap.put("meetings", HomeActivity.MenuItems.MEETING);
        indexMap.put("news", HomeActivity.MenuItems.NEWS);
        indexMap.put("news.detail", HomeActivity.MenuItems.NEWS_DETTAGLIO);
        indexMap.put("incarichi", HomeActivity.MenuItems.RICHIESTE_DISPONIBILITA);
        indexMap.put("incarichi.detail", HomeActivity.MenuItems.RICHIESTE_DISPONIBILITA_DETTAGLIO);
        indexMap.put("mobiletoken", HomeActivity.MenuItems.MOBILETOKEN);
        indexMap.put("rapportilavoro", HomeActivity.MenuItems.RAPPORTI_LAVORO);
        indexMap.put("rapportilavoro.detail", HomeActivity.MenuItems.RAPPORTI_LAVORO_DETTAGLIO);
        indexMap.put("formazione", HomeActivity.MenuItems.FORMAZIONE);
        indexMap.put("formazione.detail", HomeActivity.MenuItems.FORMAZIONE_DETTAGLIO);
    }

    public static MenuLink parse(Uri uri) {
        MenuLink cacheItem = null;
        if (uri.toString().startsWith(BASE_URL)) {
            String sezione = uri.getHost();
            if (sezione != null && !sezione.isEmpty()) {
                cacheItem = getMenuLink(sezione, !uri.getPath().equals("") && !uri.getPath().equals("/") ? uri.getPath() : null);
            } else {
                cacheItem = HomeActivity.MenuItems.DASHBOARD;
            }
        }
        return cacheItem;
    }

    private static MenuLink getMenuLink(@NonNull String sezione, String remainingPath) {

        MenuLink cacheItem;
        // Only a non-null path on a known section enters the switch. Otherwise the plain section
        // entry is returned, or null for an unknown section.
        if (remainingPath != null && indexMap.get(sezione) != null) {
            cacheItem = indexMap.get(sezione);

            switch (sezione) {

                case "notifiche": {
                    cacheItem = setDettaglio(cacheItem, remainingPath, sezione);
                    break;
                }
                case "annunci": {
                    cacheItem = setDettaglio(cacheItem, remainingPath, sezione);
                    break;
                }
                case "rapportilavoro": {
                    cacheItem = setDettaglio(cacheItem, remainingPath, sezione);
                    break;
                }
                case "news": {
                    cacheItem = setDettaglio(cacheItem, remainingPath, sezione);
                    break;
                }
                case "incarichi": {
                    // Clears any id left on the shared base entry. A path starting with "/elenco"
                    // selects the tab with its first seven characters, which are exactly
                    // "/elenco". Any other path switches to the detail entry, which is returned
                    // for every such path; setDettaglio fills its arguments only when the path
                    // starts with "/dettaglio/".
                    cacheItem.deepLinkId=null;
                    if (remainingPath.startsWith("/elenco")) {

                        cacheItem.setPreselectedTab(remainingPath.substring(0, 7));

                    } else {
                        cacheItem = indexMap.get(sezione+".detail");
                        setDettaglio(cacheItem,remainingPath,sezione);
                    }
                    break;
                }
                case "formazione": {
                    cacheItem.deepLinkId=null;
                    if (remainingPath.startsWith("/disponibili")) {

                        // "/disponibili" is twelve characters long, so the tab value is always
                        // exactly "/disponibili".
                        cacheItem.setPreselectedTab(remainingPath.substring(0, 12));
                    }
                    else {
                        cacheItem = indexMap.get(sezione+".detail");
                        setDettaglio(cacheItem,remainingPath,sezione);
                    }
                        break;
                }
                case "documenti": {
                    cacheItem.deepLinkId=null;
                    if (remainingPath.startsWith("/archivio")) {

                        // "/archivio" is nine characters long, so the tab value is always exactly
                        // "/archivio".
                        cacheItem.setPreselectedTab(remainingPath.substring(0, 9));

                    } else {
                        cacheItem = indexMap.get(sezione+".detail");
                        // Earlier arguments are cleared before one encoded id is added. For
                        // example, "/wf/abc" stores "abc" under the workflow key, and "/ts/" and
                        // "/f/" use their own keys. Any other path returns the detail entry with
                        // no arguments.
                        cacheItem.dictionary.clear();
                        if(remainingPath.startsWith("/wf/")) {
                            String encid = remainingPath.replace("/wf/", "");
                            cacheItem.addArgument("it.daldelin.worker.ui.documento.ARG_ID_WF_ENC", encid);
                        } else if(remainingPath.startsWith("/ts/")) {
                            String encid = remainingPath.replace("/ts/", "");
                            cacheItem.addArgument("it.daldelin.worker.ui.documento.ARG_ID_WF_STARTER_ENC", encid);
                        }else if(remainingPath.startsWith("/f/")) {
                            String encid = remainingPath.replace("/f/", "");
                            cacheItem.addArgument("it.daldelin.worker.ui.documento.ARG_FIDD_ENC", encid);
                        }
                    }
                    break;
                }
                default: {
                    // A section without its own case looks up its ".detail" entry, and the result
                    // is null if there is none. The id is the second slash-separated segment:
                    // "/7/extra" splits into "", "7" and "extra", which gives "7".
                    cacheItem = indexMap.get(sezione + ".detail");
                    if (cacheItem != null) {
                        String id = remainingPath;

                        if (remainingPath != null && !remainingPath.isEmpty()) {
                            String[] values = remainingPath.split("/");
                            Log.d("Errore", sezione);
                            if (values.length > 1) {
                                id = values[1];
                            }
                        }

                        if (cacheItem != null) {
                            cacheItem.setDeepLinkId(id);
                        }
                    }
                    break;
                }
            }

        } else {
            cacheItem = indexMap.get(sezione);
        }
        return cacheItem;
    }

    /**
     * Only paths starting with "/dettaglio/" are handled. For example, "/dettaglio/42" puts "42"
     * under "deepLinkId" after clearing earlier arguments, and the detail entry is returned;
     * other paths return the given entry.
     */
    private static MenuLink setDettaglio(MenuLink cacheItem,String remainingPath,String sezione){
        // The section must have a ".detail" entry in the map, because its dictionary is cleared
        // directly. Every section that calls this method has one.
        if (remainingPath.startsWith("/dettaglio/")) {
            cacheItem = indexMap.get(sezione + ".detail");
            cacheItem.dictionary.clear();
            String data = remainingPath.replace("/dettaglio/", "");
            cacheItem.addArgument("deepLinkId", data);
        }
        return cacheItem;
    }
}
