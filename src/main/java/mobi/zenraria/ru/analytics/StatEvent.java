/*
 * Holds one analytics record (type, timestamp, request, agent, label and a numeric state) and
 * turns part of it into JSON. toJson writes timestamp and typeId at the top level and nests agent
 * and request under "data"; state and label stay on the object only.
 */
package mobi.zenraria.ru.analytics;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StatEvent implements Serializable{

	/**
	 * Starts at -1 until setState is called; nothing in this class reads it.
	 */
	private int state = -1;
	
    private String typeId;

    private long timestamp;

    private String request;

    private String agent;
    
    private String label;

    public StatEvent() {
    }

    public StatEvent(String typeId, String agent, String request, long timestamp, String label) {
        this.typeId = typeId;
        this.timestamp = timestamp;
        this.request = request;
        this.agent = agent;
        this.label = label;
    }

    public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getAgent() {
        return agent;
    }

    public void setAgent(String agent) {
        this.agent = agent;
    }
    
    public String getLabel() {
    	return label;
    }
    
    public void setLabel(String label) {
    	this.label = label;
    }
    
    /**
     * Builds a new JSONObject on every call. If a put throws, the exception is printed and the
     * partly filled root is still returned rather than null.
     */
    public JSONObject toJson() {
       
        JSONObject root = new JSONObject();
        try {
            root.put("timestamp", timestamp);
            root.put("typeId", typeId);

            JSONObject data = new JSONObject();
            data.put("agent", agent);
            data.put("request", request);

            root.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return root;
    }
}
