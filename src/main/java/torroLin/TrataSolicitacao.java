package torroLin;

import android.util.Log;

/**
 * Parses colon-separated server replies; only the first field decides each result.
 */
public class TrataSolicitacao {
	
	protected Thread t;
	protected boolean tocou = false;
	private int tamanhoVetor;

	/**
	 * Verifica se o status da autenticação esta ok.
	 * @param dados - dados da autenticação.
	 * @return teste - status da autenticacao.
	 */
	public boolean verificaAutenticacao(String dados){
		boolean teste = false;
		// Matching is exact and case-sensitive, so "yes:..." is true and "Yes" or an empty reply
		// is false. A null input throws.
		String[] saida = dados.split(":");
		if(saida[0].equals("yes"))
			teste = true;
		return teste;
		
	}	
	
	/**
	 * Verifica se o taxista entrou na fila.
	 * @param dados - dados recebido da fila
	 * @return teste - status se entrou na fila ou nao. 
	 */
	public boolean verificaFila(String dados) {
		boolean teste = false;
		String[] saida = dados.split(":");
		// For "true:3" the result is true; any other first field gives false.
		if(saida[0].equals("true"))
			teste = true;
		return teste;
	}
	
	/**
	 * Retorna o vetor dos dados.
	 * @param dados
	 * @return vetorFila
	 */
	public String[] dadosDaFila(String dados) {
		
		Log.i("trata dados da fila", dados);
		String [] vetorFila = dados.split(":");
		return vetorFila;
	}

	public boolean saiu(String dados) {
		boolean teste = false;
		String[] sair = dados.split(":");
		if(sair[0].equals("true"))
			teste = true;
		return teste;
	}

	/**
	 * Always 0 here, since nothing in this class assigns the field.
	 */
	public int getTamanhoVet(){
		return tamanhoVetor;		
	}

}
