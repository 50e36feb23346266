/*
 * Tokenizer that splits text only at '|', so "A B|C" yields the tokens "A B" and "C".
 */
package it.milevo.app.redux.misc;

import java.io.Reader;

import org.apache.lucene.analysis.CharTokenizer;

public class PipeTokenizer extends CharTokenizer {

	public PipeTokenizer(Reader in) {
		super(in);
	}

	protected boolean isTokenChar(char c) {
		return c != '|';
	}

}
