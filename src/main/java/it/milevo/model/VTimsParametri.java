/*
 * Maps each row of V_TIMS_PARAMETRI to one entity keyed by the string timsgruppo, with numeric
 * settings held as BigDecimal and the rest as strings. The findAll named query loads every row.
 * JPA builds instances through the no-argument constructor and fills the fields, while code can
 * use the all-arguments constructor instead. The class holds no shared state. Equality, hashing
 * and toString cover all fourteen fields in the same order, so two instances are equal only when
 * every column matches.
 */
package it.milevo.model;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "V_TIMS_PARAMETRI")
@NamedQueries({
        // The HQL has no where or order by clause, so it returns every row in whatever order the
        // database yields.
        @NamedQuery(name = "VTimsParametri.findAll", query = "from VTimsParametri")
})
public class VTimsParametri {

    // This is the primary key and the only column declared non-nullable; equals and hashCode
    // dereference it without a null guard, so it must be set before an instance is compared or
    // hashed.
    @Id
    @Column(name = "TIMSGRUPPO", length = 10, nullable = false)
    private String timsgruppo;

    // BigDecimal.equals compares scale as well as value, so for this and every other BigDecimal
    // field a stored 1.0 and a stored 1.00 make two instances unequal.
    @Column(name = "TASSOFREERISK")
    private BigDecimal tassofreerisk;

    @Column(name = "TIPOCALCOLOOPT", length = 10)
    private String tipocalcoloopt;

    @Column(name = "SUPVOL")
    private BigDecimal supvol;

    @Column(name = "INFVOL")
    private BigDecimal infvol;

    @Column(name = "VOLIMPLCALL")
    private BigDecimal volimplcall;

    @Column(name = "VOLIMPLPUT")
    private BigDecimal volimplput;

    @Column(name = "NUMINTERVALLI")
    private BigDecimal numintervalli;

    @Column(name = "INTERVALLO")
    private BigDecimal intervallo;

    @Column(name = "SPREADSPOTRATE")
    private BigDecimal spreadspotrate;

    @Column(name = "NONSPOTSPREADRATE")
    private BigDecimal nonspotspreadrate;

    @Column(name = "UNDERLYINGSHORTNAME", length = 16)
    private String underlyingshortname;

    @Column(name = "UNDERLYING_RICCHAIN", length = 16)
    private String underlyingRicchain;

    @Column(name = "UNDERLYINGTYPE", length = 10)
    private String underlyingtype;


    // JPA needs this no-argument constructor to instantiate the entity by reflection before it
    // populates the fields from a row.
    public VTimsParametri() {
    }

    // Each argument is assigned as given, with no checks or copying; several neighbouring
    // parameters are all BigDecimal, so passing them in the wrong order still compiles and
    // silently stores values in the wrong fields.
    public VTimsParametri(String timsgruppo,
                          BigDecimal tassofreerisk,
                          String tipocalcoloopt,
                          BigDecimal supvol,
                          BigDecimal infvol,
                          BigDecimal volimplcall,
                          BigDecimal volimplput,
                          BigDecimal numintervalli,
                          BigDecimal intervallo,
                          BigDecimal spreadspotrate,
                          BigDecimal nonspotspreadrate,
                          String underlyingshortname,
                          String underlyingRicchain,
                          String underlyingtype) {
        this.timsgruppo = timsgruppo;
        this.tassofreerisk = tassofreerisk;
        this.tipocalcoloopt = tipocalcoloopt;
        this.supvol = supvol;
        this.infvol = infvol;
        this.volimplcall = volimplcall;
        this.volimplput = volimplput;
        this.numintervalli = numintervalli;
        this.intervallo = intervallo;
        this.spreadspotrate = spreadspotrate;
        this.nonspotspreadrate = nonspotspreadrate;
        this.underlyingshortname = underlyingshortname;
        this.underlyingRicchain = underlyingRicchain;
        this.underlyingtype = underlyingtype;
    }

    public String getTimsgruppo() {
        return timsgruppo;
    }

    // Changing the key changes hashCode, so an instance already stored in a HashSet or used as a
    // HashMap key can no longer be found after this call.
    public void setTimsgruppo(String timsgruppo) {
        this.timsgruppo = timsgruppo;
    }

    public BigDecimal getTassofreerisk() {
        return tassofreerisk;
    }

    public void setTassofreerisk(BigDecimal tassofreerisk) {
        this.tassofreerisk = tassofreerisk;
    }

    public String getTipocalcoloopt() {
        return tipocalcoloopt;
    }

    public void setTipocalcoloopt(String tipocalcoloopt) {
        this.tipocalcoloopt = tipocalcoloopt;
    }

    public BigDecimal getSupvol() {
        return supvol;
    }

    public void setSupvol(BigDecimal supvol) {
        this.supvol = supvol;
    }

    public BigDecimal getInfvol() {
        return infvol;
    }

    public void setInfvol(BigDecimal infvol) {
        this.infvol = infvol;
    }

    public BigDecimal getVolimplcall() {
        return volimplcall;
    }

    public void setVolimplcall(BigDecimal volimplcall) {
        this.volimplcall = volimplcall;
    }

    public BigDecimal getVolimplput() {
        return volimplput;
    }

    public void setVolimplput(BigDecimal volimplput) {
        this.volimplput = volimplput;
    }

    public BigDecimal getNumintervalli() {
        return numintervalli;
    }

    public void setNumintervalli(BigDecimal numintervalli) {
        this.numintervalli = numintervalli;
    }

    public BigDecimal getIntervallo() {
        return intervallo;
    }

    public void setIntervallo(BigDecimal intervallo) {
        this.intervallo = intervallo;
    }

    public BigDecimal getSpreadspotrate() {
        return spreadspotrate;
    }

    public void setSpreadspotrate(BigDecimal spreadspotrate) {
        this.spreadspotrate = spreadspotrate;
    }

    public BigDecimal getNonspotspreadrate() {
        return nonspotspreadrate;
    }

    public void setNonspotspreadrate(BigDecimal nonspotspreadrate) {
        this.nonspotspreadrate = nonspotspreadrate;
    }

    public String getUnderlyingshortname() {
        return underlyingshortname;
    }

    public void setUnderlyingshortname(String underlyingshortname) {
        this.underlyingshortname = underlyingshortname;
    }

    public String getUnderlyingRicchain() {
        return underlyingRicchain;
    }

    public void setUnderlyingRicchain(String underlyingRicchain) {
        this.underlyingRicchain = underlyingRicchain;
    }

    public String getUnderlyingtype() {
        return underlyingtype;
    }

    public void setUnderlyingtype(String underlyingtype) {
        this.underlyingtype = underlyingtype;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets subclass instances through and turns a null argument into false before
        // any field is read.
        if (!(o instanceof VTimsParametri)) return false;

        VTimsParametri that = (VTimsParametri) o;

        // A null key here throws NullPointerException; a null key on the other object only yields
        // false, because String.equals(null) is false.
        if (!timsgruppo.equals(that.timsgruppo)) return false;
        // Each remaining field uses the same null-safe rule: two nulls match, one null against a
        // value does not, and otherwise equals decides.
        if (tassofreerisk != null ? !tassofreerisk.equals(that.tassofreerisk) : that.tassofreerisk != null)
            return false;
        if (tipocalcoloopt != null ? !tipocalcoloopt.equals(that.tipocalcoloopt) : that.tipocalcoloopt != null)
            return false;
        if (supvol != null ? !supvol.equals(that.supvol) : that.supvol != null) return false;
        if (infvol != null ? !infvol.equals(that.infvol) : that.infvol != null) return false;
        if (volimplcall != null ? !volimplcall.equals(that.volimplcall) : that.volimplcall != null) return false;
        if (volimplput != null ? !volimplput.equals(that.volimplput) : that.volimplput != null) return false;
        if (numintervalli != null ? !numintervalli.equals(that.numintervalli) : that.numintervalli != null)
            return false;
        if (intervallo != null ? !intervallo.equals(that.intervallo) : that.intervallo != null) return false;
        if (spreadspotrate != null ? !spreadspotrate.equals(that.spreadspotrate) : that.spreadspotrate != null)
            return false;
        if (nonspotspreadrate != null ? !nonspotspreadrate.equals(that.nonspotspreadrate) : that.nonspotspreadrate != null)
            return false;
        if (underlyingshortname != null ? !underlyingshortname.equals(that.underlyingshortname) : that.underlyingshortname != null)
            return false;
        if (underlyingRicchain != null ? !underlyingRicchain.equals(that.underlyingRicchain) : that.underlyingRicchain != null)
            return false;
        return underlyingtype != null ? underlyingtype.equals(that.underlyingtype) : that.underlyingtype == null;
    }

    @Override
    public int hashCode() {
        // Starts from the key's hash and folds in each field in the same order as equals using
        // result * 31 + fieldHash, with null adding 0; for example key "A" gives 65, and a null
        // second field gives 65 * 31 + 0 = 2015, and int overflow simply wraps.
        int result = timsgruppo.hashCode();
        result = 31 * result + (tassofreerisk != null ? tassofreerisk.hashCode() : 0);
        result = 31 * result + (tipocalcoloopt != null ? tipocalcoloopt.hashCode() : 0);
        result = 31 * result + (supvol != null ? supvol.hashCode() : 0);
        result = 31 * result + (infvol != null ? infvol.hashCode() : 0);
        result = 31 * result + (volimplcall != null ? volimplcall.hashCode() : 0);
        result = 31 * result + (volimplput != null ? volimplput.hashCode() : 0);
        result = 31 * result + (numintervalli != null ? numintervalli.hashCode() : 0);
        result = 31 * result + (intervallo != null ? intervallo.hashCode() : 0);
        result = 31 * result + (spreadspotrate != null ? spreadspotrate.hashCode() : 0);
        result = 31 * result + (nonspotspreadrate != null ? nonspotspreadrate.hashCode() : 0);
        result = 31 * result + (underlyingshortname != null ? underlyingshortname.hashCode() : 0);
        result = 31 * result + (underlyingRicchain != null ? underlyingRicchain.hashCode() : 0);
        result = 31 * result + (underlyingtype != null ? underlyingtype.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // String fields print inside single quotes and numbers print bare, so a null string shows
        // as 'null' while a null number shows as null; BigDecimal may print in scientific form,
        // such as 1E+3.
        return "VTimsParametri{" +
                "timsgruppo='" + timsgruppo + '\'' +
                ", tassofreerisk=" + tassofreerisk +
                ", tipocalcoloopt='" + tipocalcoloopt + '\'' +
                ", supvol=" + supvol +
                ", infvol=" + infvol +
                ", volimplcall=" + volimplcall +
                ", volimplput=" + volimplput +
                ", numintervalli=" + numintervalli +
                ", intervallo=" + intervallo +
                ", spreadspotrate=" + spreadspotrate +
                ", nonspotspreadrate=" + nonspotspreadrate +
                ", underlyingshortname='" + underlyingshortname + '\'' +
                ", underlyingRicchain='" + underlyingRicchain + '\'' +
                ", underlyingtype='" + underlyingtype + '\'' +
                '}';
    }
}
