/*
 * Holds one address together with its coordinates, accuracy and two timestamps, and can be passed
 * between Android components as a Parcel or written with Java serialization. The fields are filled
 * either through constructors and setters or from platform objects: a map camera position or a
 * Location sets the coordinates and times, and a geocoder Address sets the street fields or the
 * coordinates. toString turns the stored values into multi-line display text, falling back to bare
 * coordinates when there is no street.
 */
package br.net.ralredex.api.entity;

import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import br.net.ralredex.api.util.Utils;

import com.google.android.gms.maps.model.CameraPosition;

import java.io.Serializable;

public class Endereco implements Serializable, Parcelable {

    private double latitude;
    private double longitude;
    /**
     * Accuracy in whole units, rounded from Location.getAccuracy; it is set to 0 when the position
     * comes from a camera position.
     */
    private int precisao;
    /**
     * Derived from dateGps through Utils.localTimeMillis whenever one of the setLocation overloads
     * that take a position or camera runs; it has no setter.
     */
    private long dateLocal;
    private long dateGps;
    private String descricao;
    private String endereco;
    private String numero;
    private String complemento;
    private String bairro;
    private String cidade;
    private String cep;
    private String estado;

    public Endereco() {
    }

    /**
     * Delegates with a null complemento, so toString prints the number alone.
     */
    public Endereco(String descricao, String endereco, String numero, String bairro,
                    String cep, String cidade, String estado, double latitude, double longitude) {
        this(descricao, endereco, numero, null, bairro, cep, cidade, estado, latitude, longitude);
    }

    public Endereco(String descricao, String endereco, String numero, String complemento,
                    String bairro, String cep, String cidade, String uf, double latitude, double longitude) {
        this.descricao = descricao;
        this.endereco = endereco;
        this.numero = numero;
        this.complemento = complemento;
        this.bairro = bairro;
        this.cidade = cidade;
        this.cep = cep;
        this.estado = uf;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Leaves descricao null, which makes toString use the format without a description line.
     */
    public Endereco(String endereco, String numero, String bairro, String cep,
                    String cidade, String uf, double latitude, double longitude) {
        this(null, endereco, numero, null, bairro, cep, cidade, uf, latitude, longitude);
    }

    /**
     * Only the description and coordinates are set; every street field stays null.
     */
    public Endereco(String descricao, double latitude, double longitude) {
        this.descricao = descricao;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Endereco(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a field added, removed or
     * moved in one method must change in the other at the same position, or every value after it
     * is read into the wrong field.
     */
    protected Endereco(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        precisao = in.readInt();
        dateLocal = in.readLong();
        dateGps = in.readLong();
        descricao = in.readString();
        endereco = in.readString();
        numero = in.readString();
        complemento = in.readString();
        bairro = in.readString();
        cidade = in.readString();
        cep = in.readString();
        estado = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(precisao);
        dest.writeLong(dateLocal);
        dest.writeLong(dateGps);
        dest.writeString(descricao);
        dest.writeString(endereco);
        dest.writeString(numero);
        dest.writeString(complemento);
        dest.writeString(bairro);
        dest.writeString(cidade);
        dest.writeString(cep);
        dest.writeString(estado);
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getDateLocal() {
        return dateLocal;
    }

    public long getDateGps() {
        return dateGps;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    /**
     * A camera position carries no accuracy or fix time, so accuracy is zeroed and the current
     * clock is used as the GPS time.
     */
    public void setLocation(CameraPosition location) {
        this.latitude = location.target.latitude;
        this.longitude = location.target.longitude;
        this.precisao = 0;
        this.dateGps = System.currentTimeMillis();
        this.dateLocal = Utils.localTimeMillis(this.dateGps);
    }

    public void setLocation(Location location) {
        this.latitude = location.getLatitude();
        this.longitude = location.getLongitude();
        // Math.round on the float accuracy gives an int, e.g. 12.5 becomes 13.
        this.precisao = Math.round(location.getAccuracy());
        this.dateGps = location.getTime();
        this.dateLocal = Utils.localTimeMillis(location.getTime());
    }

    /**
     * Fills only the street-level fields; latitude and longitude are left unchanged.
     */
    public void setAddress(Address location) {
        this.setEndereco(location.getThoroughfare());
        this.setBairro(location.getSubLocality());

        // Keeps the house number only when it is all digits; "12A" or a range such as "10-12" is
        // stored as an empty string, and so is a null number.
        if(location.getSubThoroughfare() != null && TextUtils.isDigitsOnly(location.getSubThoroughfare()))
            this.setNumero(location.getSubThoroughfare());
        else
            this.setNumero("");

        this.setCep(location.getPostalCode());
        // City comes from the sub-admin area. The state is the admin area converted by
        // Estado.getUF, which returns the input unchanged when no state name matches, so estado
        // may hold a full name or null.
        this.setCidade(location.getSubAdminArea());

        String uf = Estado.getUF(location.getAdminArea());
        this.setEstado(uf);
    }

    /**
     * Sets the coordinates, postal code, city and state but leaves street, number and district as
     * they were.
     */
    public void setLocation(Address location) {
        this.setLatitude(location.getLatitude());
        this.setLongitude(location.getLongitude());
        this.setCep(location.getPostalCode());
        this.setCidade(location.getSubAdminArea());

        String uf = Estado.getUF(location.getAdminArea());
        this.setEstado(uf);
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    @Override
    public String toString() {

        // With no street, the text depends on the coordinates: if either latitude or longitude is
        // exactly 0 the result is an empty string, even when descricao is set.
        if (Utils.nullOrEmpty(getEndereco())) {
            if (getLatitude() != 0 && getLongitude() != 0) {
                if (descricao != null)
                    return String.format("%s\n\r%s %s", getDescricao(), Double.toString(getLatitude()), Double.toString(getLongitude()));

                return String.format("%s %s", Double.toString(getLatitude()), Double.toString(getLongitude()));
            }

            return "";
        }

        String num = getNumero();

        // The complement follows the number after a space, e.g. number "100" and complement "ap 5"
        // give "100 ap 5".
        if (complemento != null)
            num = String.format("%s %s", getNumero(), getComplemento());

        // Lines are separated by "\n\r". With a null state the last line is the city followed by
        // two spaces; with state "SP" it is the city, two spaces, "-", two spaces and "SP".
        if (descricao != null)
            return String.format(
                    "%s\n\r%s , %s\n\r%s - %s\n\r%s %s %s",
                    getDescricao(),
                    getEndereco(),
                    num,
                    getBairro(),
                    getCep(),
                    getCidade(),
                    getEstado() == null ? "" : " - ",
                    getEstado() != null ? getEstado() : ""
            );

        return String.format(
                "%s , %s\n\r%s - %s\n\r%s %s %s",
                getEndereco(),
                num,
                getBairro(),
                getCep(),
                getCidade(),
                getEstado() == null ? "" : " - ",
                getEstado() != null ? getEstado() : ""
            );
    }

    /**
     * Required by Parcelable so the platform can rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Creator<Endereco> CREATOR = new Creator<Endereco>() {
        @Override
        public Endereco createFromParcel(Parcel in) {
            return new Endereco(in);
        }

        @Override
        public Endereco[] newArray(int size) {
            return new Endereco[size];
        }
    };

    public String getComplemento() {
        return complemento;
    }

    public void setComplemento(String complemento) {
        this.complemento = complemento;
    }
}
