/*
 * Holds the XTC tool's input parameters together with the last computed result table, and serves
 * that table to a Swing table view and its main columns to five JFreeChart series. Every parameter
 * setter except setHrMode stores the new value and then calls fireParameterChanged, which passes
 * the current parameter values to the single registered listener; forTheOrder and hrMode are not
 * among the values passed, although setForTheOrder still fires. A new result comes in through
 * setComputedData, which swaps the table array, notifies table views and rebuilds all five series.
 * Until then, the table holds one all-zero row per spectral order known to SpectralData.
 */
package ch.nortetia.obs.nsts.model;

import ch.nortetia.obs.nsts.computations.SpectralData;
import ch.nortetia.obs.nsts.listeners.XTCDataModelListener;

import javax.swing.table.AbstractTableModel;

import org.jfree.data.xy.XYSeries;

/**
 * This class extends the AbstractTableModel class from java.
 * It models the interactions with the data used by the XTC tool.
 */
public class XTCDataModel extends AbstractTableModel
{
    private String objectId;
    private String spectralType;
    private double objectMagnitude;
    private double airmass;
    private String ccdReadMode;
    private double exposureTime;
    private double snr;
    private int daysFromNewMoon;
    private double seeing;
    private int forTheOrder;
    private double rvPrecision;
    private boolean hrMode;
    /**
     * Column positions match columnNames; setComputedData reads columns 8 to 13 of each row, and
     * getValueAt can be asked for any of the 24.
     */
    private double[][] computedData;
    private String[] columnNames;
    /**
     * All five series use column 8 as their X value and one of columns 9 to 13 as their Y value.
     */
    private XYSeries efficiencySeries;
    private XYSeries objectFluxSeries;
    private XYSeries skyFluxSeries;
    private XYSeries maxFluxSeries;
    private XYSeries snrSeries;
    /**
     * Holds at most one listener; setModelListener replaces it, and while it is null parameter
     * changes notify no one.
     */
    private XTCDataModelListener modelListener;

    public XTCDataModel()
    {
        // Default inputs shown before the user changes anything; only the setters below announce
        // changes, so these starting values are never sent to the listener.
        objectId = "NONE";
        spectralType = "G0";
        objectMagnitude = 5;
        airmass = 2;
        ccdReadMode = "High, 500kHz";
        exposureTime = 5;
        snr = 100;
        daysFromNewMoon = 14;
        seeing = 1.2;
        forTheOrder = 111;
        rvPrecision = 0.00000;
        hrMode = false;
        efficiencySeries = new XYSeries("Total Efficiency");
        objectFluxSeries = new XYSeries("Object Flux");
        skyFluxSeries = new XYSeries("Sky Flux");
        maxFluxSeries = new XYSeries("Max Flux");
        snrSeries = new XYSeries("SNR");

        // Rows are the spectral orders and columns the 24 computed quantities, as setComputedData
        // and getValueAt read them.
        computedData = new double[SpectralData.getInstance().getSpectralOrders().size()][24];
        // Index i names column i of computedData; for example, index 8 is "λCent" and indexes 9 to
        // 13 are the columns plotted by the series.
        columnNames = new String[]{"Order", "λMinTS", "λMinFSR", "Eff λMin", "Obj C. λMinFSR", "Sky C. λMinFSR", "Total C. λMinFSR", "SNR λMinFSR", "λCent", "Eff λCent", "Obj C. λCent", "Sky C. λCent", "Total C. λCent", "SNR λCent", "λMaxFSR", "Eff λMaxFSR", "Obj C. λMaxFSR", "Sky C. λMaxFSR", "Total C. λMaxFSR", "SNR λMaxFSR", "λMaxTS", "dlTS", "dlFSR", "dl/dPix"};
    }

    /**
     * Sends every parameter value at once, so the listener does not need to read back which field
     * changed.
     */
    private void fireParameterChanged()
    {
        if (modelListener != null)
        {
            modelListener.inputDataChanged(objectId, spectralType, objectMagnitude, airmass, ccdReadMode, exposureTime, snr, daysFromNewMoon, seeing,rvPrecision);
        }
    }

    /**
     * Setter for the computed data, it fire the event to notify the view
     *
     * @param newComputedData : newly computed data
     */
    public void setComputedData(double[][] newComputedData)
    {
        // Turning off notification stops each add below from firing its own event; without it, n
        // rows would cause 5n chart updates instead of 5.
        efficiencySeries.setNotify(false);
        objectFluxSeries.setNotify(false);
        skyFluxSeries.setNotify(false);
        maxFluxSeries.setNotify(false);
        snrSeries.setNotify(false);

        // The array is kept by reference, so later changes by the caller show up in the table.
        this.computedData = newComputedData;
        // Table views are told about the new row count and values before the series are rebuilt
        // from the same array.
        fireTableDataChanged();
        efficiencySeries.clear();
        objectFluxSeries.clear();
        skyFluxSeries.clear();
        maxFluxSeries.clear();
        snrSeries.clear();

        // For example, a row with 500.0 in column 8 and 0.12 in column 9 adds the point (500.0,
        // 0.12) to the efficiency series; an XYSeries built with only a key keeps its points
        // sorted by X and allows duplicate X values.
        for (double[] order : computedData)
        {
            efficiencySeries.add(order[8], order[9]);
            objectFluxSeries.add(order[8], order[10]);
            skyFluxSeries.add(order[8], order[11]);
            maxFluxSeries.add(order[8], order[12]);
            snrSeries.add(order[8], order[13]);
        }
        // Re-enabling notification does not announce the points already added, so each series then
        // fires one change event explicitly.
        efficiencySeries.setNotify(true);
        efficiencySeries.fireSeriesChanged();
        objectFluxSeries.setNotify(true);
        objectFluxSeries.fireSeriesChanged();
        skyFluxSeries.setNotify(true);
        skyFluxSeries.fireSeriesChanged();
        maxFluxSeries.setNotify(true);
        maxFluxSeries.fireSeriesChanged();
        snrSeries.setNotify(true);
        snrSeries.fireSeriesChanged();
    }

    public void setModelListener(XTCDataModelListener listener)
    {
        this.modelListener = listener;
    }

    public String getObjectId()
    {
        return objectId;
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
        fireParameterChanged();

    }

    public String getSpectralType()
    {
        return spectralType;
    }

    public void setSpectralType(String spectralType)
    {
        this.spectralType = spectralType;
        fireParameterChanged();
    }

    public double getObjectMagnitude()
    {
        return objectMagnitude;
    }

    public void setObjectMagnitude(double objectMagnitude)
    {
        this.objectMagnitude = objectMagnitude;
        fireParameterChanged();
    }

    public double getAirmass()
    {
        return airmass;
    }

    public void setAirmass(double airmass)
    {
        this.airmass = airmass;
        fireParameterChanged();
    }

    public String getCcdReadMode()
    {
        return ccdReadMode;
    }

    public void setCcdReadMode(String ccdReadMode)
    {
        this.ccdReadMode = ccdReadMode;
        fireParameterChanged();
    }

    public double getExposureTime()
    {
        return exposureTime;
    }

    public void setExposureTime(double exposureTime)
    {
        this.exposureTime = exposureTime;
        fireParameterChanged();

    }

    public double getSnr()
    {
        return snr;
    }

    public void setSnr(double snr)
    {
        this.snr = snr;
        fireParameterChanged();
    }

    public int getDaysFromNewMoon()
    {
        return daysFromNewMoon;
    }

    public void setDaysFromNewMoon(int daysFromNewMoon)
    {
        this.daysFromNewMoon = daysFromNewMoon;
        fireParameterChanged();
    }

    public double getSeeing()
    {
        return seeing;
    }

    public void setSeeing(double seeing)
    {
        this.seeing = seeing;
        fireParameterChanged();
    }

    public int getForTheOrder()
    {
        return forTheOrder;
    }

    public void setForTheOrder(int forTheOrder)
    {
        this.forTheOrder = forTheOrder;
        fireParameterChanged();
    }

    public double getRvPrecision()
    {
        return rvPrecision;
    }

    public void setRvPrecision(double rvPrecision)
    {
        this.rvPrecision = rvPrecision;
        fireParameterChanged();
    }

    public boolean getHrMode()
    {
        return hrMode;
    }

    /**
     * This setter does not notify the listener.
     */
    public void setHrMode(boolean newHrMode)
    {
        this.hrMode = newHrMode;
    }

    public XYSeries getEfficiencySeries()
    {
        return efficiencySeries;
    }

    public XYSeries getObjectFluxSeries()
    {
        return objectFluxSeries;
    }

    public XYSeries getSkyFluxSeries()
    {
        return skyFluxSeries;
    }

    public XYSeries getMaxFluxSeries()
    {
        return maxFluxSeries;
    }

    public XYSeries getSnrSeries()
    {
        return snrSeries;
    }

    @Override
    public int getColumnCount()
    {
        // The width is fixed, so every row of computedData must have 24 entries or getValueAt
        // fails for the higher columns.
        return 24;
    }

    @Override
    public String getColumnName(int column)
    {
        // An index outside 0 to 23 throws ArrayIndexOutOfBoundsException.
        return columnNames[column];
    }

    @Override
    public int getRowCount()
    {
        // The row count follows the current array, so it changes as soon as setComputedData swaps
        // in a new one.
        return computedData.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // The primitive double is autoboxed to a Double for the table.
        return computedData[rowIndex][columnIndex];
    }
}
