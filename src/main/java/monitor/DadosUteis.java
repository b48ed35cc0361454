/*
 * Holds the state of one user session in a single Serializable object: credentials, current
 * position, the selected point with its coordinates and radius, queue data, and several status
 * strings and flags. The constructor fills the core fields, and every other value keeps its Java
 * default until its setter runs. The getters and setters only read and write fields, with no
 * checks or copies.
 */
package monitor;

import java.io.Serializable;

public class DadosUteis implements Serializable {
/**
 * Public constant holding a fixed key string; no member of this class reads it.
 */
public final static String KEY = "dadosDoUsuario"; 
	
	protected String usuario;
	protected String senha;
	protected double latitude;
	protected double longitude;
	/**
	 * Arrays are kept by reference: the constructor and setter store the caller's array, and the
	 * getter hands back that same object, so a change made through either side is seen by both.
	 */
	private String [] listaParaPontos;
	protected String nomeDaClasse;
	private String [] dadosDaFila;
	/**
	 * Starts false and changes only through setNaFila.
	 */
	private boolean naFila = false;
	protected double latPonto;
	protected double longPonto;
	protected double raio;
	private String cartao;
	private String bagagem;
	private String ar;
	protected String nomeDoPonto;
	/**
	 * Stays 0 until setCodPonto runs; its getter is getCodigoDoPonto.
	 */
	private int codigoDoPonto;
	private String  mostraDisponibilidades;
	/**
	 * Starts false and changes only through setTrataNaoAtendimento.
	 */
	private boolean trataNaoAtendimento = false;
	private String versao;
	private String agente;
	

	/**
	 * Sets eight fields. cartao, bagagem, ar, nomeDoPonto, mostraDisponibilidades, versao and
	 * agente stay null, latPonto and longPonto stay 0.0, codigoDoPonto stays 0, and both flags
	 * stay false.
	 */
	public DadosUteis(String usuario, String senha, double latitude, double longitude, String [] listaParaPontos, 
						String [] dadosDaFila, String nomeDaClasse, double raio) {
		this.usuario = usuario;
		this.senha = senha;
		this.latitude = latitude;
		this.longitude = longitude;
		this.listaParaPontos = listaParaPontos;
		this.dadosDaFila = dadosDaFila;
		this.nomeDaClasse = nomeDaClasse;
		this.raio = raio;
	}

	public String getUsuario(){
		return usuario;
	}
	
	public void setUsuario(String usuario){
		this.usuario = usuario;
	}
	
	public String getSenha(){
		return senha;
	}
	
	public void setSenha(String senha){
		this.senha =senha;
	}
	
	public double getLatitude(){
		return latitude;
	}
	
	public void setLatitude(double latitude){
		this.latitude = latitude;
	}
	
	public double getLongitude(){
		return longitude;		
	}
	
	public void setLongitude(double longitude){
		this.longitude = longitude;
	}
	
	public String [] getListaParaPontos(){
		return listaParaPontos;
	}
	
	public void setListaParaPontos(String[] listaParaPontos) {
		this.listaParaPontos = listaParaPontos;
	}

	public void setDadosDaFila(String[] dadosDaFila) {
		this.dadosDaFila = dadosDaFila;		
	}

	public String[] getDadosDaFila() {
		
		return dadosDaFila;
	}
	 
	public void setNaFila(boolean status){
		this.naFila = status;		
	}

	public boolean getNaFila() {
			
		return naFila;		
	}

	public double getLatPonto() {
		
		return latPonto;
	}

	public void setLatPonto(double dadosLatitude) {
		this.latPonto = dadosLatitude;		
	}

	public double getLongPonto() {
		
		return longPonto;
	}

	public void setLongPonto(double dadosLongitude) {
		this.longPonto = dadosLongitude;
	}

	public double getRaio() {

		return raio;
	}

	public void setRaio(double raio) {
		this.raio = raio;		
	}

	public String getNomeDaClasse() {
	
		return nomeDaClasse;
	}

	public void setNomeDaClasse(String nomeDaCLasse) {
		this.nomeDaClasse = nomeDaCLasse;		
	}

	public void setCartao(String dadosCartao) {
		this.cartao  = dadosCartao;		
	}

	public String getCartao() {
		
		return cartao;
	}

	public void setBagagem(String dadosBagageiro) {
		this.bagagem  = dadosBagageiro;		
	}

	public String getBagagem() {
		
		return bagagem;
	}

	public void setAr(String dadosAr) {
		this.ar = dadosAr;		
	}

	public String getAr() {
		
		return ar;
	}
	
	public void setCodPonto (int codigoDoPonto){
		this.codigoDoPonto = codigoDoPonto;
	}

	public int getCodigoDoPonto() {
		
		return codigoDoPonto;
	}

	public String getNomeDoPonto(){
		return nomeDoPonto;
	}

	public void setNomeDoPonto(String dados) {
		this.nomeDoPonto = dados;
	}

	/**
	 * Writes the same field as setDisponibilidade, so whichever of the two runs last decides what
	 * getMostraDisponibilidade returns.
	 */
	public void setMostraDisponibilidade(String dados) {
		this.mostraDisponibilidades = dados;		
	}

	public String getMostraDisponibilidade() {
		return mostraDisponibilidades;
	}

	public void setDisponibilidade(String statusDisp) {
		this.mostraDisponibilidades = statusDisp;		
	}

	public void setTrataNaoAtendimento(boolean status) {
		this.trataNaoAtendimento = status;	
	}
	public boolean getTrataNaoAtendimento() {
		return trataNaoAtendimento ;	
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public String getVersao() {
		
		return versao;
	}

	public void setAgente(String agente) {
		this.agente = agente;		
	}

	public String getAgente() {
		return agente;
	}
	

	
	
}
