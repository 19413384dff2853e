/*
 * Plain data holder for one line: its code, description and article count. The only constructor
 * always overwrites the field initializers "" and 0, so a null argument leaves the field null
 * rather than at its default.
 */
package com.app.gcts.pedidosmovilsico;

public class List_Lin {
    private String co_lin = "";
    private String lin_des = "";
    private Integer can_art = 0;

    public List_Lin(String co_lin, String lin_des, Integer can_art) {
        super();
        this.co_lin = co_lin;
        this.lin_des = lin_des;
        this.can_art = can_art;
    }

    public String getCo_lin() {
        return co_lin;
    }

    public void setCo_lin(String co_lin) {
        this.co_lin = co_lin;
    }

    public String getLin_des() {
        return lin_des;
    }

    public void setLin_des(String lin_des) {
        this.lin_des = lin_des;
    }

    public Integer getCan_art() {
        return can_art;
    }

    public void setCan_art(Integer can_art) {
        this.can_art = can_art;
    }
}
