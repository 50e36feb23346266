/*
 * Analyzer that tokenizes every field with PipeTokenizer, so text is split only at pipe
 * characters.
 */
package it.milevo.app.redux.misc;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;

public class PipeAnalyzer extends Analyzer {
	public TokenStream tokenStream(String fieldName, Reader reader) {	
		return new PipeTokenizer(reader);
	}
}
