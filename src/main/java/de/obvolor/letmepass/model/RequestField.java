package de.obvolor.letmepass.model;

import com.google.gson.annotations.SerializedName;

/**
 * hold informations for required additional data fields for checking in
 */
public class RequestField
{
    @SerializedName("id")
    private String _id;
    @SerializedName("name")
    private String _name;
    /**
     * The JSON key "valid" carries the keyboard type that getType returns. The key and the field
     * name differ, so keep the annotation when renaming.
     */
    @SerializedName("valid")
    private String _keyboardType;
    @SerializedName("value")
    private String _value;
    /**
     * No-argument form, used when Gson fills the fields by reflection. All fields start null.
     */
    public RequestField()
    {}
    /**
     * simple constructor with only id and value
     * @param id that will be used to identify the field
     * @param value of the field
     */
    public RequestField(String id, String value)
    {
        // Only id and value are set here; name and keyboard type stay null.
        _id = id;
        _value = value;
    }

    /**
     * the info on which keyboard the informations can be entered
     * @return type of keyboard
     */
    public String getType() {return _keyboardType;}
    /**
     * the id that will be used to identify the field
     * @return id as string
     */
    public String getId() {return _id;}
    /**
     * the name of the field that will be shown to the user
     * @return name as string
     */
    public String getName() {return _name;}
    /**
     * the value that was stored in the field
     * @return vlue as string
     */
    public String getValue() {return _value;}
    /**
     * sets the stored value in the field
     * @param value of the field
     */
    public void setValue(String value) { _value = value;}

}
