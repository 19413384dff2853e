/*
 * Plain data holder for one client row: code, name and RUC, plus a balance, a document count and a
 * currency code. The only constructor sets all six fields, and each field has a getter and setter
 * with no checks. The numbers are boxed, so saldo and cant can hold null and must be checked
 * before unboxing into double or int arithmetic.
 */
package com.app.gcts.pedidosmovilsico;

public class ListCliente {
    private String cod_cli;
    private String des_cli;
    private String ruc_cli;

    private Double saldo;
    private Integer cant;
    private String cdg_mon;

    public ListCliente(String cod_cli, String des_cli, String ruc_cli, Double saldo, Integer cant, String cdg_mon) {
        super();
        this.cod_cli = cod_cli;
        this.des_cli = des_cli;
        this.ruc_cli = ruc_cli;

        this.saldo = saldo;
        this.cant = cant;
        this.cdg_mon = cdg_mon;
    }

    public String getCod_cli() {
        return cod_cli;
    }

    public void setCod_cli(String cod_cli) {
        this.cod_cli = cod_cli;
    }

    public String getDes_cli() {
        return des_cli;
    }

    public void setDes_cli(String des_cli) {
        this.des_cli = des_cli;
    }

    public String getRuc_cli() {
        return ruc_cli;
    }

    public void setRuc_cli(String ruc_cli) {
        this.ruc_cli = ruc_cli;
    }

    public Double getSaldo() {
        return saldo;
    }

    public void setSaldo(Double saldo) {
        this.saldo = saldo;
    }

    public Integer getCant() {
        return cant;
    }

    public void setCant(Integer cant) {
        this.cant = cant;
    }

    public String getCdg_mon() {
        return cdg_mon;
    }

    public void setCdg_mon(String cdg_mon) {
        this.cdg_mon = cdg_mon;
    }
}
