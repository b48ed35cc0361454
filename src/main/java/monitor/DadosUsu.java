package monitor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps a single saved login row in the dadosLogin table.
 */
public class DadosUsu extends SQLiteOpenHelper {
	private static final String DATABASE = "DadoUsu";			
	private static final int VERSAO = 52;
	private ArrayList<String> camposDaTabela = new ArrayList<String>();
		public DadosUsu(Context context){
			super(context, DATABASE,  null, VERSAO);	
				
		}
		
		public void onCreate(SQLiteDatabase db){
			String ddl = "CREATE TABLE dadosLogin(_id integer primary key autoincrement," +
																"usuario text, " +
																"senha text, " +
																"cartao text," +
																"bagageiro text, " +
																"arcondicionado text," +
																"checkButton text);";
			db.execSQL(ddl);
		}
		
		/**
		 * Any version change drops the table and recreates it, so saved login data does not
		 * survive an upgrade.
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
			String ddl = "DROP TABLE IF EXISTS dadosLogin";
			db.execSQL(ddl);
			onCreate(db);
		}
		
		/**
		 * Salva os daddos do login do taxista.
		 * apaga a ultima transacao se ja existir no bd.
		 * Padrao no sistema de salvar a ultima configurao.
		 * @param sessao
		 */
		public void salva(ArrayList<String> sessao){
			// The list must hold at least six items in this fixed order: usuario, senha, cartao,
			// bagageiro, arcondicionado, checkButton.
			ContentValues values = new ContentValues();
			values.put("usuario", sessao.get(0));
			values.put("senha", sessao.get(1));
			values.put("cartao", sessao.get(2));
			values.put("bagageiro", sessao.get(3));
			values.put("arcondicionado", sessao.get(4));
			values.put("checkButton", sessao.get(5));
			
			// Clearing the table first keeps at most one row, so a read returns only the latest
			// save.
			excluiDados();
			
			SQLiteDatabase bd = getWritableDatabase();
			bd.insert("dadosLogin", null, values);
		}
		/**
		 * Exclui todos os dados da tabela dadosLogin.
		 * */
		public void excluiDados(){
			SQLiteDatabase bd = getReadableDatabase();
			bd.delete("dadosLogin", null, null);
			
		}
		/**
		 * Retorna a ultima transacao
		 */
		public ArrayList<String> getMeusDados(){
			// Column order here fixes the list layout: index 0 is _id, 1 to 6 follow the column
			// order of the table.
			String[] colunas = new String[]{"_id", 
					"usuario", "senha","cartao", "bagageiro", "arcondicionado","checkButton"};
			
			SQLiteDatabase bd = getWritableDatabase();
			// A new list each call, so a read after a new save returns that save.
			camposDaTabela = new ArrayList<String>();
			Cursor cursor = bd.query("dadosLogin", colunas, null, null, null, null, 
					null);
			if(cursor!=null){
				// Each row appends seven entries, so with one saved row the list has size 7 and
				// usuario is at index 1.
				while(cursor.moveToNext()){
					camposDaTabela.add(Integer.toString(cursor.getInt(0)));
					camposDaTabela.add(cursor.getString(1));
					camposDaTabela.add(cursor.getString(2));
					camposDaTabela.add(cursor.getString(3));
					camposDaTabela.add(cursor.getString(4));
					camposDaTabela.add(cursor.getString(5));
					camposDaTabela.add(cursor.getString(6));
				}
				cursor.close();
				return camposDaTabela;
			}
			return null;
		}

}
