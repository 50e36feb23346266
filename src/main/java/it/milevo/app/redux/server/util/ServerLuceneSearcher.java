package it.milevo.app.redux.server.util;

import java.io.IOException;
import java.util.Iterator;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hit;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * Searcher effettua la ricerca su symbol e description creando un
 * BooleanQuery che permette di validare i parametri di ricerca per la
 * descrizione e per il Symbol (indicati nella costanti di classe).
 * 
 * I valori ricevuti da tastiera verranno usati sia per la ricerca sulla colonna
 * descrizione, sia sulla colonna symbol (simbolo utilizzato per l'acquisto).
 * 
 * Se il parametro ricevuto ha lunghezza <= 2 verranno inoltre esclusi dalla
 * ricerca i mercati bloccati.
 */
public class ServerLuceneSearcher {
	/**
	 * Holds the text of the previous call. Repeating the same text skips the query and returns
	 * null, not the earlier rows.
	 */
	private String lastSearch = null;
	private Directory dir;
	private IndexSearcher iSearcher;
	private String[] blockedMarkets;
	private int maxResult = 40; // Limite al numero di elementi ritornati dalla
	// ricerca

	public static final String INSTRUMENT_FIELD = "instrumentid";
	public static final String SYMBOL_FIELD = "symbol";
	public static final String MARKET_FIELD = "marketid";
	public static final String DESCRIPTION_FIELD = "description";

	/**
	 * Costruttore
	 */
	public ServerLuceneSearcher(String anagDirPath, int maxResult,
			String[] blockedMarkets) {
		this.blockedMarkets = blockedMarkets;
		this.maxResult = maxResult;
		try {
			dir = FSDirectory.getDirectory(anagDirPath);
			iSearcher = new IndexSearcher(dir);
		} catch (IOException e) {
			e.printStackTrace();
			iSearcher = null;
		}
	}

	/**
	 * funzione che accetta in input il valore della textbox ed esegue una
	 * ricerca con i vincoli definiti in fase di inizializzazione
	 * 
	 * @param text
	 *            - contenuto della texbox
	 * @param fieldId
	 *            - id del campod ritornare
	 * @return array di array di Stringhe ,dove il primo elemento di su array sara
	 *         sempre il valore da rappresentare sulla combo e il secondo elemento
	 *         e' il codice passato da specificare come fieldid
	 */
	public String[][] optimazeSearch(String text, String fieldId) {
		// If the constructor could not open the index, every search returns null.
		if (iSearcher == null) {
			return null;
		}
		String[][] result = null;

		try {
			// inizia la ricerca col nuovo pattern (se non è nullo)
			if ((text != null) && (text.trim().length() != 0)
					&& ((lastSearch == null) || (!lastSearch.equals(text)))) {
				// This limit is static and applies to every BooleanQuery in the JVM. A prefix
				// query expands to one clause per matching indexed term, so short prefixes can
				// reach it.
				BooleanQuery.setMaxClauseCount(10000);
				BooleanQuery query1 = null;
				Query q1, q2;
				Term t1 = new Term(ServerLuceneSearcher.SYMBOL_FIELD,
						text.toUpperCase());

				// For text of one or two characters, both symbol and description must start with
				// the text, and blocked markets are excluded. Longer text needs to match only one
				// of the two fields.
				if (text.length() <= 2) {
					query1 = new BooleanQuery();
					q1 = new PrefixQuery(t1);
					query1.add(q1, BooleanClause.Occur.MUST);
					q2 = new PrefixQuery(new Term(
							ServerLuceneSearcher.DESCRIPTION_FIELD, text
									.toUpperCase()));
					query1.add(q2, BooleanClause.Occur.MUST);
					// esclusione dei mercati bloccati solo se la lunghezza e' <= 2
					Term t;
					Query q;
					// blockedMarkets must not be null here. Otherwise the outer catch returns
					// null.
					for (int i = 0; i < blockedMarkets.length; i++) {
						t = new Term(ServerLuceneSearcher.MARKET_FIELD,
								blockedMarkets[i]);
						q = new TermQuery(t);
						query1.add(q, BooleanClause.Occur.MUST_NOT);
					}

				} else {
					query1 = new BooleanQuery();
					q1 = new PrefixQuery(t1);
					query1.add(q1, BooleanClause.Occur.SHOULD);
					q2 = new PrefixQuery(new Term(
							ServerLuceneSearcher.DESCRIPTION_FIELD, text
									.toUpperCase()));
					query1.add(q2, BooleanClause.Occur.SHOULD);
				}

				// Eseguo la ricerca
				boolean tooMany = false;
				Hits hits = null;
				try {
					// Any exception from the search, such as too many expanded clauses, becomes a
					// single "Too many items" row with code "0".
					hits = iSearcher.search(query1);
				} catch (Exception e) {
					e.printStackTrace();
					hits = null;
					tooMany = true;
				}

				if (hits != null) // se trova valori
				{
					// Rows are capped at maxResult. For example, 100 hits with maxResult 40 give
					// 40 rows. Zero hits give an empty array, not null.
					result = new String[Math.min(hits.length(), maxResult)][2];
					// scorrere se ho piu record
					Iterator i = hits.iterator();
					Hit elem = null;
					String s1 = null;
					String s2 = null;
					String s3 = null;
					String s4 = null;
					for (int count = 0; (i.hasNext()) && (count < maxResult); count++) {
						elem = (Hit) i.next();
						s1 = elem.get(ServerLuceneSearcher.SYMBOL_FIELD);
						s2 = elem.get(ServerLuceneSearcher.DESCRIPTION_FIELD);
						s3 = elem.get(ServerLuceneSearcher.MARKET_FIELD);
						s4 = elem.get(fieldId);
						// The label is "symbol - description - market". A missing stored field
						// prints as "null".
						result[count][0] = (s1 + " - " + s2 + " - " + s3);
						result[count][1] = s4;
					}
				} else if (tooMany) {
					result = new String[1][2];
					result[0][0] = "Too many items";
					result[0][1] = "0";
				}
			}

			// Blank or null text is recorded too, so a following identical call also returns null.
			lastSearch = text; // salva l'ultima ricerca

		} catch (Exception e) {
			lastSearch = text;
			result = null;
			e.printStackTrace();
		}
		return result;

	}

	public void close() {
		try {
			iSearcher.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
