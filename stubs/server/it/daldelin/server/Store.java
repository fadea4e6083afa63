package it.daldelin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import it.daldelin.trenkpluslib.TrenkPlusClient;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The server's data, in memory: every data/NAME.json (a JSON array) is read at start. An area
 * gets its records with lista(NAME, Record.class), always the same list, so what it saves there
 * is what later calls read. A NAME without a file starts empty.
 */
public class Store {
    private final Map<String, JsonArray> file = new HashMap<>();
    private final Map<String, List<?>> liste = new HashMap<>();
    /**
     * The data folder, for the files that are not lists (an area's PDFs, say).
     */
    public final File cartella;

    Store(File cartella) throws IOException {
        this.cartella = cartella;
        File[] json = cartella.listFiles((dir, nome) -> nome.endsWith(".json"));
        if (json == null)
            throw new IOException("Cartella dei dati non trovata: " + cartella.getAbsolutePath());
        for (File f : json)
            file.put(f.getName().replace(".json", ""), JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray());
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> lista(String nome, Class<T> classe) {
        List<T> lista = (List<T>) liste.get(nome);
        if (lista == null) {
            lista = new ArrayList<>();
            for (JsonElement elemento : file.getOrDefault(nome, new JsonArray()))
                lista.add(TrenkPlusClient.gson.fromJson(elemento, classe));
            liste.put(nome, lista);
        }
        return lista;
    }
}
