/*
 * Builds the datatable2 database on first open from a raw XML resource. Each record is one SQL
 * statement: it is passed through a character substitution, its placeholders are restored, and it
 * is executed in document order. An upgrade drops the table and repeats the load.
 */
package ir.dalsaza.cmtemplate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

@SuppressLint("ShowToast") public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "datatable2";

	String newSignAlphabet = "";
	String baseSignAlphabet = "";

	String baseEnAlphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	String baseFaAlphabet = "ابپتثجچحخدذرزسشصضطظعغفقکگلمنوهی";

	String newEnAlphabet = "ycdzaetunvfgijklmbpqrswxhoGHICDEMNQRXYOPJKLABFZSTUVW";
	String newFaAlphabet = "ثجچضطقشتکحخدذزسیظعغفاگلمنوهصبپر";

	String baseAlphabet;
	String newAlphabet;
	protected Context context;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
	}

	public DatabaseHelper(Context context, int version) {
		super(context, DATABASE_NAME, null, version);
		this.context = context;
	}

	/**
	 * Each character found in newAlphabet is replaced by the character at the same index in
	 * baseAlphabet; any other character is copied unchanged. Both alphabets must be assembled
	 * first, which only onCreate does.
	 */
	private String decodeString(String inputString) {
		StringBuilder sb = new StringBuilder(inputString);

		for (int i = 0; i < inputString.length(); i++) {

			int index = newAlphabet.indexOf(inputString.charAt(i));

			if (index != -1) {
				sb.setCharAt(i, baseAlphabet.charAt(index));
			} else {
				sb.setCharAt(i, inputString.charAt(i));
			}
		}
		return sb.toString();
	}

	@SuppressLint("ShowToast") @Override
	public void onCreate(SQLiteDatabase db) {
		// Both strings are built in the same part order, which keeps their indices paired for
		// decodeString.
		baseAlphabet = baseEnAlphabet + baseFaAlphabet + baseSignAlphabet;
		newAlphabet = newEnAlphabet + newFaAlphabet + newSignAlphabet;

		InputStream in;
		try {
			in = context.getResources().openRawResource(R.raw.avs);

			DocumentBuilderFactory domFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = domFactory.newDocumentBuilder();
			Document doc = builder.parse(in, null);
			// Each AVSQSTT element's first child text node holds one statement.
			NodeList records = doc.getElementsByTagName("AVSQSTT");

			for (int i = 0; i < records.getLength(); i++) {
				String s = records.item(i).getChildNodes().item(0)
						.getNodeValue();

				// '@' is replaced before "ATSIGN" is restored, so '@' characters produced by that
				// restore are not turned into '<'.
				s = decodeString(s).replace("@", "<");

				// In the stored statements '@' stands for '<'
				// and "ATSIGN" for '@'
				s = s.replace("ATSIGN", "@");
				db.execSQL(s);
			}

		} catch (Throwable t) {
			// Any failure stops the loop and shows the error in a toast; statements already
			// executed stay applied.
			Toast.makeText(context, t.toString(), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the table with the database's name is dropped before reloading.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_NAME);
		onCreate(db);
	}
}
