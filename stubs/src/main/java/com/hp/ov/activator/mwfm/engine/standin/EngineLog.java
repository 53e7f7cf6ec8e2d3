package com.hp.ov.activator.mwfm.engine.standin;

import com.hp.ov.activator.log.HPIAIndexedLoggerEntryFields;
import com.hp.ov.activator.log.LogSearchEntry;
import com.hp.ov.activator.mwfm.LogFileHostInfo;
import com.hp.ov.activator.mwfm.LogSearchPage;
import com.hp.ov.activator.mwfm.component.WFException;
import com.hp.ov.activator.mwfm.engine.module.log.indexing.lucene.DateTimeNormalizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.core.KeywordAnalyzer;
import org.apache.lucene.analysis.miscellaneous.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericDocValuesField;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.ByteBuffersDirectory;

/**
 * Stand-in engine: its log. Each entry is appended to the module's log file
 * VAR/log/MODULE_active.log.xml (begun anew at each start) and indexed (Lucene, in memory) with the fields of
 * HPIAIndexedLoggerEntryFields, which the log search queries in Lucene's syntax. The Message field
 * is searched by word, the others by whole value; Date holds "yyyy.MM.dd#HH.mm.ss#SSS".
 */
final class EngineLog {

    static final String ERROR = "ERROR", WARNING = "WARNING", INFORMATIVE = "INFORMATIVE", DEBUG = "DEBUG";

    private static final String MESSAGE = HPIAIndexedLoggerEntryFields.Message.name(), KEY = HPIAIndexedLoggerEntryFields.Key.name(),
            DATE = HPIAIndexedLoggerEntryFields.Date.name(), FILE = "file", NO = "no", SEQ = "seq";
    /** The fields whose values the search form offers to pick from. */
    private static final List<String> LISTED = Arrays.asList("Component", "Level", "Module", "Part", "Topic", "Hostname");
    private static final Analyzer ANALYZER = new PerFieldAnalyzerWrapper(new KeywordAnalyzer(),
            Collections.<String, Analyzer>singletonMap(MESSAGE, new StandardAnalyzer()));

    private static IndexWriter index;
    private static long sequence;
    private static final Map<String, Integer> FILE_ENTRIES = new HashMap<String, Integer>();
    private static final TreeMap<String, TreeSet<String>> TERMS = new TreeMap<String, TreeSet<String>>();

    private EngineLog() {
    }

    /**
     * Writes one entry: its level (ERROR, WARNING, INFORMATIVE, DEBUG), where it comes from
     * (module, component, part, topic), the service and job it concerns (null when none) and its
     * text. Other parts of the engine log through this.
     */
    static synchronized void log(String level, String module, String component, String part, String topic,
            String serviceId, String id, String message) {
        long now = System.currentTimeMillis();
        DateTimeNormalizer.NormalizedDayTimeAndDate at = DateTimeNormalizer.millisToNormalizedDayTimeAndDate(now);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put(KEY, String.valueOf(++sequence));
        fields.put(DATE, at.getDate() + "#" + at.getTime());
        fields.put("Time", at.getTime());
        fields.put("Day", at.getDay());
        fields.put("Hostname", Engine.hostName());
        fields.put("Level", level);
        fields.put("Module", module);
        fields.put("Component", component);
        fields.put("Part", part);
        fields.put("Topic", topic);
        fields.put("ServiceId", serviceId);
        fields.put("ID", id);
        fields.put("Thread", Thread.currentThread().getName());
        fields.put(MESSAGE, message);
        fields.values().removeIf(v -> v == null);
        String file = module + "_active.log.xml";
        int no = FILE_ENTRIES.merge(file, 1, Integer::sum);
        Document doc = new Document();
        StringBuilder xml = new StringBuilder("<LogEntry no=\"" + no + "\">");
        for (Map.Entry<String, String> f : fields.entrySet()) {
            doc.add(f.getKey().equals(MESSAGE) ? new TextField(MESSAGE, f.getValue(), Field.Store.YES)
                    : new StringField(f.getKey(), f.getValue(), Field.Store.YES));
            if (LISTED.contains(f.getKey())) {
                TERMS.computeIfAbsent(f.getKey(), k -> new TreeSet<String>()).add(f.getValue());
            }
            xml.append('<').append(f.getKey()).append('>').append(f.getValue().replace("&", "&amp;").replace("<", "&lt;")
                    .replace(">", "&gt;")).append("</").append(f.getKey()).append('>');
        }
        doc.add(new StoredField(FILE, file));
        doc.add(new StoredField(NO, no));
        doc.add(new NumericDocValuesField(SEQ, sequence));
        File dir = new File(System.getProperty("MWFM_VAR", "target/var"), "log");
        dir.mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, file), no > 1), StandardCharsets.UTF_8)) {
            out.write(xml.append("</LogEntry>\n").toString());
            index().addDocument(doc);
        } catch (IOException e) {
            System.err.println("Engine stand-in: log entry not written: " + e);
        }
    }

    static synchronized LogSearchPage search(String query, int max, boolean reverse) throws WFException {
        QueryParser parser = new QueryParser(MESSAGE, ANALYZER) {
            @Override
            protected Query getRangeQuery(String field, String from, String to, boolean fromIn, boolean toIn) throws ParseException {
                // An upper Date bound without a time of day ("yyyy.MM.dd" or "yyyy.MM.dd#") takes in that whole day.
                return super.getRangeQuery(field, from, DATE.equals(field) && to != null && to.length() <= 11 ? to + "~" : to, fromIn, toIn);
            }
        };
        parser.setDefaultOperator(QueryParser.Operator.AND);
        try (DirectoryReader reader = DirectoryReader.open(index())) {
            Query q = parser.parse(query);
            IndexSearcher searcher = new IndexSearcher(reader);
            TopDocs top = searcher.search(q, Math.max(max, 1), new Sort(new SortField(SEQ, SortField.Type.LONG, reverse)));
            List<LogSearchEntry> page = new ArrayList<LogSearchEntry>();
            for (ScoreDoc hit : top.scoreDocs) {
                page.add(entry(searcher.doc(hit.doc)));
            }
            return new LogSearchPage(page, searcher.count(q));
        } catch (ParseException e) {
            throw new WFException("Invalid log search query " + query + ": " + e.getMessage());
        } catch (IOException e) {
            throw new WFException("Log index unreadable: " + e.getMessage(), e);
        }
    }

    /** Where the entry with this unique identifier was written; null when there is none. */
    static synchronized LogFileHostInfo fileOf(String uniqueIdentifier) throws WFException {
        try (DirectoryReader reader = DirectoryReader.open(index())) {
            IndexSearcher searcher = new IndexSearcher(reader);
            TopDocs top = searcher.search(new TermQuery(new Term(KEY, uniqueIdentifier)), 1);
            if (top.scoreDocs.length == 0) {
                return null;
            }
            Document doc = searcher.doc(top.scoreDocs[0].doc);
            return new LogFileHostInfo(doc.get("Hostname"), doc.get(FILE));
        } catch (IOException e) {
            throw new WFException("Log index unreadable: " + e.getMessage(), e);
        }
    }

    static TreeMap<String, Object> config() {
        TreeMap<String, Object> config = new TreeMap<String, Object>();
        config.put("display_first_day_of_week", Calendar.getInstance().getFirstDayOfWeek());
        config.put("date_format", "yyyy-MM-dd");
        config.put("use_24_hour_format", Boolean.TRUE);
        config.put("max_search_results", new ArrayList<String>(Arrays.asList("50", "100", "200", "500")));
        return config;
    }

    static synchronized TreeMap<String, TreeSet<String>> terms() {
        TreeMap<String, TreeSet<String>> copy = new TreeMap<String, TreeSet<String>>();
        TERMS.forEach((field, values) -> copy.put(field, new TreeSet<String>(values)));
        return copy;
    }

    private static LogSearchEntry entry(Document doc) {
        Map<String, String> fields = new HashMap<String, String>();
        for (HPIAIndexedLoggerEntryFields f : HPIAIndexedLoggerEntryFields.values()) {
            if (doc.get(f.name()) != null) {
                fields.put(f.name(), doc.get(f.name()));
            }
        }
        return new LogSearchEntry(doc.get(KEY), doc.getField(NO).numericValue().intValue(), fields);
    }

    private static IndexWriter index() throws IOException {
        if (index == null) {
            index = new IndexWriter(new ByteBuffersDirectory(), new IndexWriterConfig(ANALYZER));
        }
        return index;
    }
}
