package it.daldelin.trenkpluslib.models.request;

import java.io.Serializable;

public class TWRichiestaColloquioRispostaModel implements Serializable {
    public int IdColloquio;
    /**
     * 1 accepted, 2 refused; IdFiliale is the branch chosen for an accepted interview.
     */
    public int Risposta;
    public int IdFiliale;
}
