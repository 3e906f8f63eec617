/*
 * Provides a fixed table of Brazilian federative units, each pairing a two-letter code with its
 * full name. Callers can list all units, look one up by code, or convert a full name back to its
 * code; the conversion scans the table and returns the input unchanged when no name matches.
 */
package br.net.ralredex.api.entity;

import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class Estado {

    /**
     * Keyed by the two-letter code; Hashtable does not keep insertion order, so listing or
     * scanning it visits the units in no defined order.
     */
    private static Hashtable<String, Estado> estados = new Hashtable<String, Estado>() {
        {
            put("AC", new Estado("AC", "Acre"));
            put("AL", new Estado("AL", "Alagoas"));
            put("AP", new Estado("AP", "Amapá"));
            put("AM", new Estado("AM", "Amazonas"));
            put("BA", new Estado("BA", "Bahia"));
            put("CE", new Estado("CE", "Ceará"));
            put("DF", new Estado("DF", "Distrito Federal"));
            put("ES", new Estado("ES", "Espírito Santo"));
            put("GO", new Estado("GO", "Goiás"));
            put("MA", new Estado("MA", "Maranhão"));
            put("MT", new Estado("MT", "Mato Grosso"));
            put("MS", new Estado("MS", "Mato Grosso do Sul"));
            put("MG", new Estado("MG", "Minas Gerais"));
            put("PA", new Estado("PA", "Pará"));
            put("PB", new Estado("PB", "Paraíba"));
            put("PR", new Estado("PR", "Paraná"));
            put("PE", new Estado("PE", "Pernambuco"));
            put("PI", new Estado("PI", "Piauí"));
            put("RJ", new Estado("RJ", "Rio de Janeiro"));
            put("RN", new Estado("RN", "Rio Grande do Norte"));
            put("RS", new Estado("RS", "Rio Grande do Sul"));
            put("RO", new Estado("RO", "Rondônia"));
            put("RR", new Estado("RR", "Roraima"));
            put("SC", new Estado("SC", "Santa Catarina"));
            put("SP", new Estado("SP", "São Paulo"));
            put("SE", new Estado("SE", "Sergipe"));
            put("TO", new Estado("TO", "Tocantins"));
        }
    };

    private String uf;
    private String descricao;

    public Estado(final String uf, final String descricao) {
        this.uf = uf;
        this.descricao = descricao;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getUF() {
        return uf;
    }

    public static List<Estado> getEstados() {

        // Collections.list copies the values into a new list, so changes to the returned list do
        // not touch the table.
        return Collections.list(estados.elements());
    }

    public static Estado getEstado(final String uf) {

        // Returns null for an unknown code; a null code throws NullPointerException, because
        // Hashtable rejects null keys.
        return estados.get(uf);
    }

    /**
     * Matching ignores case but not accents: "são paulo" gives "SP", while "Sao Paulo" has no
     * match and is returned as is.
     */
    public static String getUF(final String estado) {

        String uf = estado;

        for(Estado e : estados.values()) {

            // equalsIgnoreCase(null) is false, so a null name falls through and null is returned.
            if(e.descricao.equalsIgnoreCase(estado)) {
                uf = e.uf;
                break;
            }
        }

        return uf;
    }
}
