/*
 * Runs type-ahead lookups against a Lucene index on disk and fills a ListTooltip with up to 20
 * matches. The constructor opens the index once. optimazeSearch picks one of three query builders
 * from the user's search type, runs the query, and adds each hit with its symbol, description and
 * market as the label and the configured id field as the value. Input of one or two characters
 * requires the prefix and excludes blocked markets, while longer input uses optional prefix
 * clauses only. close releases the searcher.
 */
package it.milevo.app.redux.misc;

import it.milevo.app.redux.application.bean.UserSetup;
import it.milevo.app.redux.awt.ListTooltip;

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

public class ClientLuceneSearcher {
	
	public static final String INSTRUMENT_FIELD = "instrumentid";
	public static final String SYMBOL_FIELD = "symbol";
	public static final String MARKET_FIELD = "marketid";
	public static final String DESCRIPTION_FIELD = "description";
	
	private String lastSearch = null;
	private ListTooltip listTooltip;
	private Directory dir;
	private IndexSearcher iSearcher;
	private String[] localMarkets;
	private String[] blockedMarkets;
	private UserSetup userSetup;
	/**
	 * Name of the stored index field whose value is paired with each list entry, read once per hit
	 * in optimazeSearch.
	 */
	private String fieldId;
	
	public ClientLuceneSearcher(
			ListTooltip listTooltip, 
			String anagDirPath, 
			String fieldId,
			String[] localMarkets, 
			String[] blockedMarkets,
			UserSetup userSetup) {
		this.listTooltip = listTooltip;
		this.localMarkets = localMarkets;
		this.blockedMarkets = blockedMarkets;
		this.userSetup = userSetup;
		this.fieldId = fieldId;
		
		// The limit is static, so it raises the clause limit for every BooleanQuery in the JVM; a
		// prefix query is rewritten into one clause per matching indexed term, and short prefixes
		// can match thousands of terms.
		BooleanQuery.setMaxClauseCount(10000);
		
		try {
			this.dir = FSDirectory.getDirectory(anagDirPath);
			
			this.iSearcher = new IndexSearcher(dir);
		} catch (IOException e) {			
			e.printStackTrace();		
			this.iSearcher = null;
		}
	}

	
	/**
	 * Replaces the tooltip contents with the hits for text, and skips the work when text equals
	 * the previous call's text. Blank text leaves the list as it is. Any exception while building
	 * the query or reading hits is printed, and the text is still recorded as lastSearch, so the
	 * same text is not retried until something else is typed.
	 */
	public void optimazeSearch (String text) {
		if (iSearcher == null) {
			return;
		}
		
		try {			
			if (text == null || text.trim().length() == 0) {
				// non faccio niente, evito un crash sicuro!
			} else if (this.lastSearch == null || !this.lastSearch.equals(text)) {			
				Query query = null;
				
				// Search type 0 searches symbols, 1 searches descriptions, and any other value
				// searches both fields.
				if (userSetup.getSearchType() == 0) {  // SYMBOL
					query = getQueryBySymbol(text);
				} else if (userSetup.getSearchType() == 1) { // DESC
					query = getQueryByDesc(text);
				} else { // SYMBOL and DESC
					query = getQueryBySymbolAndDesc(text);
				}
				
				Hits hits = null; 
				// The list is cleared only after a query has been built, so a failure in a builder
				// leaves the previous results shown.
				this.listTooltip.clear();
				try {
					hits = iSearcher.search(query);
				} catch (Exception e) {
					this.listTooltip.addText("TOO MANY", "0");
					hits = null;
				}
				if (hits != null) {
					// al massimo 20 risultati
					Iterator<Hit> i = hits.iterator();
					// The counter stops after 20 entries, so 150 hits still add only the first 20
					// that the iterator returns.
					for (int count = 0; i.hasNext() && count < 20; count++) {
						Hit elem = i.next();
						String s1 = elem.get(SYMBOL_FIELD);
						String s2 = elem.get(DESCRIPTION_FIELD);
						String s3 = elem.get(MARKET_FIELD);
						String s4 = elem.get(this.fieldId);
						this.listTooltip.addText(s1 + " - " + s2 + " - " + s3, s4);
					}
				}
			}
			this.lastSearch = text;			
		} catch (Exception e) {
			this.lastSearch = text;			
			e.printStackTrace();
		}
	}

	// Gestione ricerca in cui i tag ritornano se sono sia in symbol che in description
	private Query getQueryBySymbolAndDesc (String text) {
		
		BooleanQuery query1 = null;			
		// The input is upper-cased before it is used as a prefix, so "ab" becomes the prefix "AB".
		Term t1 = new Term(SYMBOL_FIELD, text.toUpperCase()); 
		
		// For one or two characters both prefixes are required and every blocked market is
		// excluded, so "AB" matches only documents whose symbol and description both hold a term
		// starting with AB, outside blocked markets. Longer input matches either prefix and
		// excludes no market.
		if (text.length() <= 2 ) {
			// escludo i markets bloccati
			query1 = new BooleanQuery();
			
			Query q1 = new PrefixQuery(t1); 
			query1.add(q1, BooleanClause.Occur.MUST);
			
			Query q2 = new PrefixQuery(new Term(DESCRIPTION_FIELD, text.toUpperCase())); 
			query1.add(q2, BooleanClause.Occur.MUST);
			
			// An empty blockedMarkets array adds no exclusions; each entry adds one MUST_NOT term
			// on the market field.
			for (int i = 0; i < this.blockedMarkets.length; i++) {
				Term t = new Term(MARKET_FIELD, this.blockedMarkets[i]);
				Query q = new TermQuery(t);
				query1.add(q, BooleanClause.Occur.MUST_NOT);		
			}		
		} else {
			query1 = new BooleanQuery();	
			
			Query q1 = new PrefixQuery(t1); 
			// When a query has only SHOULD clauses, a document has to match at least one of them.
			query1.add(q1, BooleanClause.Occur.SHOULD);
			
			Query q2 = new PrefixQuery(new Term(DESCRIPTION_FIELD, text.toUpperCase())); 
			query1.add(q2, BooleanClause.Occur.SHOULD);			
		}		
		return query1;
	}
	
	// Gestione ricerca in cui i tag ritornano se sono in symbol
	private Query getQueryBySymbol (String text) {
		
		BooleanQuery query1 = null;			
		Term t1 = new Term(SYMBOL_FIELD, text.toUpperCase()); 
		
		// Uses the same split as the combined query. Short input is a required symbol prefix minus
		// blocked markets. Longer input is a single optional symbol prefix, which matches like the
		// prefix alone.
		if (text.length() <= 2 ) {
			// escludo i markets bloccati
			query1 = new BooleanQuery();
			
			Query q1 = new PrefixQuery(t1); 
			query1.add(q1, BooleanClause.Occur.MUST);
			
			for (int i = 0; i < this.blockedMarkets.length; i++) {
				Term t = new Term(MARKET_FIELD, this.blockedMarkets[i]);
				Query q = new TermQuery(t);
				query1.add(q, BooleanClause.Occur.MUST_NOT);		
			}		
		} else {
			query1 = new BooleanQuery();	
			
			Query q1 = new PrefixQuery(t1); 
			query1.add(q1, BooleanClause.Occur.SHOULD);			
		}		
		return query1;
	}
	
	// Gestione ricerca in cui i tag ritornano se sono in description
	private Query getQueryByDesc (String text) {
		
		BooleanQuery query1 = null;			
		Term t1 = new Term(DESCRIPTION_FIELD, text.toUpperCase()); 
		
		// Mirrors getQueryBySymbol on the description field.
		if (text.length() <= 2 ) {
			// escludo i markets bloccati
			query1 = new BooleanQuery();
			
			Query q1 = new PrefixQuery(t1); 
			query1.add(q1, BooleanClause.Occur.MUST);
			
			for (int i = 0; i < this.blockedMarkets.length; i++) {
				Term t = new Term(MARKET_FIELD, this.blockedMarkets[i]);
				Query q = new TermQuery(t);
				query1.add(q, BooleanClause.Occur.MUST_NOT);		
			}		
		} else {
			query1 = new BooleanQuery();	
			
			Query q1 = new PrefixQuery(t1); 
			query1.add(q1, BooleanClause.Occur.SHOULD);			
		}		
		return query1;
	}
	
	/**
	 * Closes the searcher opened by the constructor, and does nothing if opening failed.
	 */
	public void close () {
		if (iSearcher == null) {
			return;
		}
		try {
			iSearcher.close();
		} catch (IOException e) {			
			e.printStackTrace();
		}
		
	}
}
