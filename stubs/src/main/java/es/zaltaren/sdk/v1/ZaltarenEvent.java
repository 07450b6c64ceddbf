// Stand-in for the maker's positioning SDK: a dashboard event (an offer or notice shown to users who
// enter its trigger circle, "converted" when they reach its conversion circle). Its notify* calls go
// to the dashboard server stand-in, which records them.
package es.zaltaren.sdk.v1;

import android.content.Context;

import java.util.Objects;

import es.zaltaren.sdk.communication.CommunicationManager;
import es.zaltaren.sdk.model.cartography.Circle;

/**
 * Equal by value.
 */
public class ZaltarenEvent {

    private final String identifier;
    private final String buildingIdentifier;
    private final String name;
    private final String html;
    private final Circle trigger;
    private final Circle conversion;

    /**
     * @param conversion the conversion circle, or null when the event has none
     */
    public ZaltarenEvent(String identifier, String buildingIdentifier, String name, String html,
                         Circle trigger, Circle conversion) {
        this.identifier = identifier;
        this.buildingIdentifier = buildingIdentifier;
        this.name = name != null ? name : "";
        this.html = html != null ? html : "";
        this.trigger = trigger;
        this.conversion = conversion;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getBuildingIdentifier() {
        return buildingIdentifier;
    }

    public String getName() {
        return name;
    }

    /**
     * The event's content, shown in a web view.
     */
    public String getHtml() {
        return html;
    }

    public Circle getTrigger() {
        return trigger;
    }

    public Circle getConversion() {
        return conversion;
    }

    /**
     * Tells the server that the device reached the conversion circle.
     */
    public void notifyConverted(Context context, String deviceId) {
        CommunicationManager.recordEventNotification("converted", this, deviceId);
    }

    /**
     * Tells the server that the user opened the event.
     */
    public void notifyClicked(Context context, String deviceId) {
        CommunicationManager.recordEventNotification("clicked", this, deviceId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ZaltarenEvent)) return false;
        ZaltarenEvent that = (ZaltarenEvent) o;
        return Objects.equals(identifier, that.identifier)
                && Objects.equals(buildingIdentifier, that.buildingIdentifier)
                && name.equals(that.name)
                && html.equals(that.html)
                && Objects.equals(trigger, that.trigger)
                && Objects.equals(conversion, that.conversion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier, buildingIdentifier, name, html, trigger, conversion);
    }

    @Override
    public String toString() {
        return "ZaltarenEvent{id=" + identifier + ", building=" + buildingIdentifier + ", name='" + name
                + "', trigger=" + trigger + ", conversion=" + conversion + "}";
    }
}
