package de.obvolor.letmepass.model;

import com.google.gson.annotations.SerializedName;

/**
 * is used to create the config object
 */
public class ConfigObject
{
    /**
     * The payload nests everything under the "config" key, so the values sit one level below the
     * top. Removing this wrapper would break parsing.
     */
    @SerializedName("config")
    public InnerConfigObject config;

    /**
     * simple constructor
     * @param inner inner config object
     */
    public ConfigObject(InnerConfigObject inner)
    {
        // The reference is stored as given. A null inner object leaves config null.
        config = inner;
    }
    /**
     * class to contain all needed config values
     */
    public class InnerConfigObject
    {
        /**
         * These serialized names are the keys of the config payload. The Java field names may
         * change, but these strings must stay as they are.
         */
        @SerializedName("impressum")
        private String _impressumLink;
        @SerializedName("datenschutz")
        private String _dataPolicyLink;
        @SerializedName("kontakt")
        private String _contact;
        @SerializedName("faq")
        private String _faq;
        /**
         * Version values are plain int codes, so they compare numerically, e.g. 12 is newer than
         * 9. If a key is absent from the JSON, Gson leaves the field at 0.
         */
        @SerializedName("and_current")
        private int _newestAppVersion;
        @SerializedName("and_expired")
        private int _minimalAllowedAppVersion;

        /**
         * simple constructor that generates a config object
         * @param impressumLink link to the adress of the impressum
         * @param dataPolicyLink link to the adress of the data policy
         * @param contact link to the adress of the contact site
         * @param faq link to the adress of the faq
         * @param newestAppVersion latest available app version
         * @param minimalAllowedAppVersion oldest allowed app version
         */
        public InnerConfigObject(String impressumLink, String dataPolicyLink, String contact, String faq, int newestAppVersion, int minimalAllowedAppVersion)
        {
            _impressumLink = impressumLink;
            _dataPolicyLink = dataPolicyLink;
            _contact = contact;
            _faq = faq;
            _newestAppVersion = newestAppVersion;
            _minimalAllowedAppVersion = minimalAllowedAppVersion;
        }

        /**
         * @return the link to the impressum page
         */
        public String getImpressumLink() {return _impressumLink;}
        /**
         * @return the link to the data policy page
         */
        public String getDataPolicyLink() {return _dataPolicyLink;}
        /**
         * @return the link to the contact site
         */
        public String getContact() {return _contact;}
        /**
         * @return the link to the faq page
         */
        public String getFaq() {return _faq;}
        /**
         * @return the version code for the newest app version
         */
        public int getNewestAppVersion() { return _newestAppVersion; }
        /**
         * @return the oldest allowed app version
         */
        public int getMinimalAllowedAppVersion() {return _minimalAllowedAppVersion; }
    }
}
