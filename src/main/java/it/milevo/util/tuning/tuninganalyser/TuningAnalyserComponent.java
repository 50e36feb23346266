/*
 * Shows tuning samples for one server and one event ID as two stacked AWT charts: average and
 * high-low lines above, event-count bars below. init must run first, since it configures the graph
 * panels, builds the header and layout in jbInit, adds the plots and only then fills the server
 * list. Picking a server loads its event IDs. GO then fetches that pair's rows as dictionaries,
 * fills ds_main and the messages arrays, and rebuilds ds_count from ds_main, all between
 * beginUpdates and endUpdates on both graphs. Row fields are looked up through the optional
 * dictResolver.
 */
package it.milevo.util.tuning.tuninganalyser;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;

import org.krm.tg.BarPlot;
import org.krm.tg.BasicXYDataSeries;
import org.krm.tg.Graph;
import org.krm.tg.live.GraphComponent;
import org.krm.tg.live.GraphPanel;

/**
 * Componente grafico per l'analisi dei dati di tuning: tempi medi, massimi e minimi
 * e numero di eventi per server ed evento selezionati.
 */
public class TuningAnalyserComponent extends Container {

    /**
     * Must be set before init, which fills the server list from it; if it is null, every call that
     * uses it throws and the error is only printed.
     */
    private TuningAnalyserInfoGatherer infoGatherer;

    private boolean isStandalone = false;
    private Panel mainPanel = new Panel();
    private Panel headerPanel = new Panel();
    private ScrollPane scrollHeaderPane = new ScrollPane(ScrollPane.SCROLLBARS_AS_NEEDED);

    /**
     * Row 0 holds each sample's MAX_IN_INFOS text and row 1 its MAX_OUT_INFOS text; both are
     * reallocated to the row count on every load, so index i follows sample i.
     */
    private String[][] messages = new String[2][];

    /**
     * Each sample is added as time, average, high, low and count; loadCountDataSeries and the hint
     * template read values 0 to 4 in that order.
     */
    private TuneDataSeries ds_main = new TuneDataSeries();
    private BasicXYDataSeries ds_count = new BasicXYDataSeries(1, 2);

    private Graph mainGraph = new Graph(ds_main);
    private Graph countGraph = new Graph(ds_count);
    private GraphPanel mainGraphPanel = new GraphPanel();
    private GraphPanel countGraphPanel = new GraphPanel();

    private Choice serversChoice;
    private Choice eventsChoice;
    private Label serversLabel;
    private Label eventsLabel;
    private Button gogoButton;


    public TuningAnalyserComponent() {
    }

    public TuningAnalyserComponent(TuningAnalyserInfoGatherer infoGatherer) {
        this.infoGatherer = infoGatherer;
    }

    public void setTuningAnalyserInfoGatherer(TuningAnalyserInfoGatherer infoGatherer) {
        this.infoGatherer = infoGatherer;
    }

    public TuningAnalyserInfoGatherer getTuningAnalyserInfoGatherer() {
        return infoGatherer;
    }


    /**
     * Needs the choices made by jbInit. The empty first entry stays selected after a reload, and
     * it lets the listeners tell a filled list (more than one item) from one that holds only the
     * blank. The event list is emptied because its IDs belonged to the old server.
     */
    public void refreshServersList() {
        serversChoice.removeAll();
        eventsChoice.removeAll();
        serversChoice.addItem("");

        // On failure the error is printed and only the blank entry remains; a double click on the
        // servers label, or any click while the list is that short, tries again.
        try {
            String[] result = infoGatherer.getTunedServersList();
            for (int i = 0; i < result.length; i++) {
                serversChoice.addItem(result[i]);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // The header is laid out again at its new preferred size inside the scroll pane.
        headerPanel.invalidate();
        scrollHeaderPane.validate();
    }

    /**
     * Run by GO. Blank entries are passed to the gatherer as empty strings, and with an empty
     * Choice getSelectedItem returns null.
     */
    private void doMePlease() {

        String serverName = serversChoice.getSelectedItem();
        String eventId = eventsChoice.getSelectedItem();


        try {
            // Both graphs stay in update mode while the series change; endUpdates is in finally,
            // so a failed query or a bad cast still releases them with whatever was loaded.
            mainGraph.beginUpdates();
            countGraph.beginUpdates();
            loadTuneDataSeries(ds_main, messages, serverName, eventId);
            // Must follow loadTuneDataSeries, since the counts are copied from the freshly filled
            // ds_main.
            loadCountDataSeries(ds_main);

            doLayout();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            mainGraph.endUpdates();
            countGraph.endUpdates();
        }

        doLayout();
    }


    /**
     * Clearing first means an empty result leaves an empty chart and zero-length message arrays.
     * With no resolver, the keys are the names themselves, which match the upper-cased column
     * names that the database gatherer produces. An absent key gives null; a value of another type
     * throws ClassCastException, which is caught in doMePlease.
     */
    private void loadTuneDataSeries(TuneDataSeries dummyDs, String[][] messages, String serverName, String eventId) throws Exception {

        dummyDs.clear();
        Dictionary[] dicts = infoGatherer.getEventsInfos(serverName, eventId);

        messages[0] = new String[dicts.length];
        messages[1] = new String[dicts.length];

        for (int i = 0; i < dicts.length; i++) {
            Date samplingTime = (Date) dicts[i].get(resolveDictName("SAMPLING_TIME"));
            Number high = (Number) dicts[i].get(resolveDictName("MAX_TIME"));
            Number low = (Number) dicts[i].get(resolveDictName("MIN_TIME"));
            Number average = (Number) dicts[i].get(resolveDictName("AVG_TIME"));
            Number count = (Number) dicts[i].get(resolveDictName("COUNT"));

            dummyDs.addValue(samplingTime, average, high, low, count);
            messages[0][i] = (String) dicts[i].get(resolveDictName("MAX_IN_INFOS"));
            messages[1][i] = (String) dicts[i].get(resolveDictName("MAX_OUT_INFOS"));
        }
        System.out.println("=====>" + dicts.length);
    }

    // Riempie la serie dei conteggi con data (valore 0) e numero di eventi (valore 4) della serie principale
    private void loadCountDataSeries(TuneDataSeries mainDs) throws Exception {
        ds_count.clear();
        // The length comes from sub-series 0, so three loaded rows give three bars.
        for (int i = 0; i < mainDs.getDataSeries(0).getValueCount(); i++) {
            ds_count.addValueXY(mainDs.getValue(0, i), mainDs.getValue(4, i));
        }
    }

    /**
     * Order matters: the panels get their graphs, jbInit creates the choices, initGraphs adds the
     * plots, and only then does refreshServersList fill the servers choice.
     */
    public void init() {
        mainGraphPanel.configure(mainGraph);
        countGraphPanel.configure(countGraph);

        jbInit();

        initGraphs();
        refreshServersList();

        setBackground(Color.black);
        doLayout();
    }


    public void initGraphs() {
        // plot with two additional values (high and low)
        TunePlot plot_line = new TunePlot(ds_main, mainGraph.getHorizontalAxis(), mainGraph.getVerticalAxis());
        plot_line.getAverageLine().setThickness(1);
        plot_line.getHighLowLine().setThickness(1);

        mainGraph.addPlot(plot_line);

        // The bars use the main graph's horizontal axis and the count graph's vertical one, so
        // both charts share a time axis while the counts keep their own scale.
        BarPlot plot_bar = new BarPlot(ds_count, mainGraph.getHorizontalAxis(), countGraph.getVerticalAxis());
        plot_bar.setDrawOutline(false);

        countGraph.addPlot(plot_bar);


        GraphComponent graphComponent = mainGraphPanel.getComponent();
        GraphComponent countGraphComponent = countGraphPanel.getComponent();

        //-- setup graph
        mainGraph.setBgColor(Color.black);
        for (int i = 0; i < mainGraph.getAxisCount(); ++i) {
            mainGraph.getAxis(i).setGridColor(Color.lightGray);
            mainGraph.getAxis(i).setLabelColor(Color.white);
        }
        countGraph.setBgColor(Color.black);
        for (int i = 0; i < countGraph.getAxisCount(); ++i) {
            countGraph.getAxis(i).setGridColor(Color.lightGray);
            countGraph.getAxis(i).setLabelColor(Color.white);
        }


        //-- setup the chart
        plot_line.setHighLowLineColor(Color.white);
        plot_line.setAverageLineColor(Color.yellow);

        //-- setup graph component
        graphComponent.setQuickUpdate(true);
        countGraphComponent.setQuickUpdate(true);

        // add hint plot for time of each data series
        graphComponent.addHintPlot(plot_line);

        // config data hints
        Font hintFont = new Font("Sans Serif", Font.PLAIN, 10);
        Format hintTimeFormat = new SimpleDateFormat("HH:mm:ss");
        // Placeholders {0} to {4} are the sample's values in ds_main order: time, average, max,
        // min and count. Only {0} gets a format, which prints the time as hours, minutes and
        // seconds.
        graphComponent.getHintSettings(plot_line).setTemplate("Eventi \nData:{0} \nMedia:{1} \nMax:{2} \nMin:{3} \n# Eventi: {4} ");
        graphComponent.getHintSettings(plot_line).setFormat(0, hintTimeFormat);
        graphComponent.getHintSettings(plot_line).setFont(hintFont);


        // mouse listener: no action on click
        MouseListener mouseListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
            }
        };
        graphComponent.addMouseListener(mouseListener);
    }

    /**
     * Builds the header controls and their listeners, then the outer grid: scrollable header, main
     * chart and count chart, from top to bottom.
     */
    private void jbInit() {
        GridBagLayout gridBagHeaderLayout = new GridBagLayout();
        serversChoice = new Choice();
        eventsChoice = new Choice();
        gogoButton = new Button("GO");
        serversLabel = new Label("Servers: ");
        eventsLabel = new Label("ID Eventi: ");

        serversLabel.setForeground(Color.white);
        eventsLabel.setForeground(Color.white);
        serversChoice.setForeground(Color.white);
        eventsChoice.setForeground(Color.white);
        gogoButton.setForeground(Color.white);

        headerPanel.setLayout(gridBagHeaderLayout);


        GridBagConstraints constraintEventsLabel = new GridBagConstraints();
        GridBagConstraints constraintEventsChoice = new GridBagConstraints();
        GridBagConstraints constraintServersLabel = new GridBagConstraints();
        GridBagConstraints constraintServersChoice = new GridBagConstraints();
        GridBagConstraints constraintGoGoButton = new GridBagConstraints();


        // Row 0 holds the servers label, servers choice and GO button in columns 0 to 2; row 1
        // holds the events label, then the events choice spanning columns 1 to 3.
        constraintEventsLabel.gridx = 0;
        constraintEventsLabel.gridy = 1;
        constraintEventsChoice.gridx = 1;
        constraintEventsChoice.gridy = 1;
        constraintEventsChoice.fill = GridBagConstraints.HORIZONTAL;
        constraintEventsChoice.gridwidth = 3;

        constraintServersLabel.gridx = 0;
        constraintServersLabel.gridy = 0;
        constraintServersChoice.gridx = 1;
        constraintServersChoice.gridy = 0;
        constraintServersChoice.fill = GridBagConstraints.HORIZONTAL;

        constraintGoGoButton.gridx = 2;
        constraintGoGoButton.gridy = 0;
        constraintGoGoButton.insets.top = 2;
        constraintGoGoButton.insets.left = 2;

        gridBagHeaderLayout.setConstraints(serversLabel, constraintServersLabel);
        gridBagHeaderLayout.setConstraints(eventsLabel, constraintEventsLabel);
        gridBagHeaderLayout.setConstraints(serversChoice, constraintServersChoice);
        gridBagHeaderLayout.setConstraints(eventsChoice, constraintEventsChoice);
        gridBagHeaderLayout.setConstraints(gogoButton, constraintGoGoButton);


        headerPanel.add(serversLabel);
        headerPanel.add(serversChoice);
        headerPanel.add(eventsLabel);
        headerPanel.add(eventsChoice);
        headerPanel.add(gogoButton);


        // button actions
        java.awt.event.ActionListener gogoButtonActionListener = new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                doMePlease();
            }
        };

        // doppio click sull'etichetta (o lista vuota): ricarica l'elenco dei server
        MouseListener serversLabelActionListener = new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                System.out.println(e);
                if (e.getClickCount() == 2 || serversChoice.getItemCount() <= 1) {
                    refreshServersList();
                }
            }
        };

        // selezione di un server: carica l'elenco degli eventi
        ItemListener serversChoiceItemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // More than one item means servers are listed. e.getItem() is the chosen label, so
                // picking the blank entry also runs a query, with an empty server name. A failure
                // leaves the event list with only its blank entry.
                if (serversChoice.getItemCount() > 1 &&
                    e.getItem() != null) {
                    eventsChoice.removeAll();
                    eventsChoice.addItem("");

                    try {
                        String[] result = infoGatherer.getTunedEventsList((String) e.getItem());
                        for (int i = 0; i < result.length; i++) {
                            eventsChoice.addItem(result[i]);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                headerPanel.invalidate();
                scrollHeaderPane.validate();

                System.out.println(e);
            }
        };

        serversLabel.addMouseListener(serversLabelActionListener);
        serversChoice.addItemListener(serversChoiceItemListener);

        gogoButton.addActionListener(gogoButtonActionListener);


        setLayout(new BorderLayout());

        GridBagLayout gridBagLayout = new GridBagLayout();
        // These are minimum row heights: 5 pixels for the header and the count chart, 200 for the
        // main chart.
        gridBagLayout.rowHeights = new int[]{5, 200, 5};

        mainPanel.setLayout(gridBagLayout);

        scrollHeaderPane.setSize(20, 75);

        GridBagConstraints headConstraints = new GridBagConstraints();
        headConstraints.gridx = 0;
        headConstraints.gridy = 0;
        headConstraints.gridwidth = 1;
        headConstraints.gridheight = 1;
        // Weight 0 still lets the header span the full width: a column takes the largest weightx
        // of its cells, here 1.0 from the charts, and fill is horizontal.
        headConstraints.weightx = 0;
        headConstraints.weighty = 0;
        headConstraints.fill = GridBagConstraints.HORIZONTAL;

        GridBagConstraints mainChartConstraints = new GridBagConstraints();
        mainChartConstraints.gridx = 0;
        mainChartConstraints.gridy = 1;
        mainChartConstraints.gridwidth = 1;
        mainChartConstraints.gridheight = 1;
        mainChartConstraints.weightx = 1.0;
        // Only this cell has vertical weight, so the main chart absorbs all extra height.
        mainChartConstraints.weighty = 1.0;
        mainChartConstraints.fill = GridBagConstraints.BOTH;

        GridBagConstraints countChartConstraints = new GridBagConstraints();
        countChartConstraints.gridx = 0;
        countChartConstraints.gridy = 2;
        countChartConstraints.gridwidth = 1;
        countChartConstraints.gridheight = 1;
        countChartConstraints.weightx = 1.0;
        countChartConstraints.weighty = 0.0;
        countChartConstraints.fill = GridBagConstraints.BOTH;


        gridBagLayout.setConstraints(scrollHeaderPane, headConstraints);
        gridBagLayout.setConstraints(mainGraphPanel, mainChartConstraints);
        gridBagLayout.setConstraints(countGraphPanel, countChartConstraints);


        // Inside the scroll pane, a header wider than the available space gets scrollbars instead
        // of squeezed choices.
        scrollHeaderPane.add(headerPanel);
        mainPanel.add(scrollHeaderPane);
        mainPanel.add(mainGraphPanel);
        mainPanel.add(countGraphPanel);

        this.add(mainPanel, "Center");

        this.doLayout();
    }

    public void start() {
    }

    public void stop() {
    }

    public void destroy() {
    }

    public String getAppletInfo() {
        return "OpenThunderGraph Demo Applet";
    }

    public void mouseClicked(MouseEvent e) {
        System.out.println(e);
    }

    public void mousePressed(MouseEvent e) {
        System.out.println(e);
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }


    /**
     * Optional map from the field names used in loadTuneDataSeries to the keys actually found in
     * each row. Its values must be Strings, and changes apply from the next load.
     */
    Dictionary dictResolver;

    public void setDictResolver(Dictionary resolver) {
        dictResolver = resolver;
    }

    // Restituisce il nome del campo mappato dal resolver, o il nome stesso se non mappato
    private String resolveDictName(String name) {

        String value;

        // Example: with a resolver mapping COUNT to N_EVENTS, COUNT resolves to N_EVENTS. With no
        // resolver, or no entry for the name, COUNT is returned unchanged.
        if (dictResolver != null &&
            (value = (String) dictResolver.get(name)) != null) {
            return value;
        }
        else {
            return name;
        }
    }


    /**
     * Opens a standalone window backed by the database gatherer, which is set before init because
     * init loads the server list from it.
     */
    public static void main(String[] args) {
        TuningAnalyserComponent analyser = new TuningAnalyserComponent();
        analyser.setTuningAnalyserInfoGatherer(new TuningAnalyserInfoGathererDB());
        analyser.init();
        // Called after init, so it replaces the black background that init sets.
        analyser.setBackground(Color.darkGray);

        Frame frame = new Frame("Bongolito");
        frame.setLayout(new BorderLayout());

        frame.add(analyser, BorderLayout.CENTER);

        frame.pack();
        frame.show();

        WindowListener windowListener = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }

            public void windowActivated(WindowEvent e) {
                System.out.println("Window Activated!");
            }
        };

        frame.addWindowListener(windowListener);
    }

}
