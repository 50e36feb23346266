/*
 * Lucene analyzer that splits every field's text into whitespace-separated tokens via
 * PipeTokenizer, ignoring the field name.
 */
package it.milevo.app.redux.util;

import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;

public class PipeAnalyzer extends Analyzer{
    public PipeAnalyzer() {
    }

    public TokenStream tokenStream(String fieldName, Reader reader) {
        return new PipeTokenizer(reader);
    }
}
