/*
 * Holds the map-side state of one building: outline geometry, the SDK Building, the floor list and
 * selection, inside/outside flags, zoom tracking, calibration flags and POI selection. Coordinate
 * methods convert between latitude/longitude and the building's cartesian frame. They build a
 * CoordinateConverter from building's dimensions, center and rotation, so `building` must be set
 * first. Floor lookups match FloorItem.index, while selectedFloorIndex is a position in floors.
 * Inside tracking and zoom tracking each keep a previous value next to the current one, and one
 * update method writes both.
 */
package es.zaltaren.maps.internal;

import es.zaltaren.sdk.location.util.CoordinateConverter;
import es.zaltaren.sdk.model.cartography.Building;
import es.zaltaren.sdk.model.cartography.Floor;
import es.zaltaren.sdk.model.location.CartesianCoordinate;
import es.zaltaren.sdk.model.location.Coordinate;
import es.zaltaren.sdk.model.location.Location;
import es.zaltaren.sdk.v1.ZaltarenFloorPoint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BuildingState {
    public int buildingId;
    public String buildingName;
    public GeoPoint center;
    public double rotation;
    public List<GeoPoint> points;
    public boolean wasInside;
    public boolean insideBuilding;
    public Building building;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Starts true in both constructors; BuildingSelector sets it from whether the selected floor
     * differs from the positioned floor.
     */
    public boolean active;

    public boolean isWasPositioned() {
        return wasPositioned;
    }

    public void setWasPositioned(boolean wasPositioned) {
        this.wasPositioned = wasPositioned;
    }

    public boolean wasPositioned;

    /**
     * Order matters: selectedFloorIndex stores a position in this list, whereas FloorItem.index is
     * the id that findFloor and the indexOf methods compare.
     */
    public List<FloorItem> floors = new ArrayList<>();

    /**
     * Unlike selectedFloorIndex, lastSelectedIndex stores a FloorItem.index taken from the floor
     * deselected by selectFloor, not a list position; both use -1 for none.
     */
    public int lastSelectedIndex = -1;
    public int selectedFloorIndex = -1;

    /**
     * Returns the first floor whose index equals the argument; on no match it returns a fresh
     * blank FloorItem that is not in floors, so callers never receive null.
     */
    public FloorItem findFloor(int index) {
        FloorItem seekFloor = new FloorItem();
        for(FloorItem floor: floors) {
            if(floor.index == index) {
                seekFloor = floor;
                break;
            }
        }
        return seekFloor;
    }

    public boolean isCentered() {
        return centered;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public boolean centered;

    public boolean isCalibrating() {
        return calibrating;
    }

    public void setCalibrating(boolean isCalibrating) {
        this.calibrating = isCalibrating;
    }

    public boolean calibrating;

    public double getZoomLevelValue() {
        return zoomLevelValue;
    }

    public void setZoomLevelValue(double zoomLevelValue) {
        this.zoomLevelValue = zoomLevelValue;
    }

    public double zoomLevelValue = 0d;

    /**
     * Set by updateZoomLevel: true exactly when the new zoom and the stored zoom lie on opposite
     * sides of 14.
     */
    public boolean locked;

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public ZoomLevel getZoomState() {
        return zoomState;
    }

    public void setZoomState(ZoomLevel zoomState) {
        this.zoomState = zoomState;
    }

    /**
     * Cleared by onLocationUpdated; both constructors start it false.
     */
    public boolean pendingCentering;

    public ZoomLevel getPreviousZoomState() {
        return previousZoomState;
    }

    public void setPreviousZoomState(ZoomLevel previousZoomState) {
        this.previousZoomState = previousZoomState;
    }

    /**
     * Both start LOW and are rewritten together on every updateZoomLevel call.
     */
    public ZoomLevel zoomState;
    public ZoomLevel previousZoomState;
    public boolean calibrationRunning;
    public boolean calibrationPrepared;

    public enum ZoomLevel {
        LOW,
        BIG
    }

    /**
     * getCalibrationState picks one value by priority: calibrating, then calibrationRunning, then
     * calibrationPrepared, else UNPREPARED.
     */
    public enum CalibrationState {
        IMPOSSIBLE_TO_CALIBRATE_DUE_TO_POSITIONING,
        UNPREPARED,
        PREPARED,
        CALIBRATING
    }


    /**
     * Receives prepare from startCalibration and unprepare from stopCalibration; a new instance is
     * made per state and can be replaced with setPreparer.
     */
    public BuildingPreparer preparer;

    /**
     * This constructor leaves buildingName, center, rotation and points unset. equals reads
     * buildingName from this instance, so it needs a non-null name.
     */
    public BuildingState() {
        this.zoomState = ZoomLevel.LOW;
        this.previousZoomState = ZoomLevel.LOW;
        this.wasPositioned = false;
        this.calibrating = false;
        this.centered = false;
        this.pendingCentering = false;
        this.calibrationRunning = false;
        this.calibrationPrepared = false;
        this.active = true;
        this.poiSelection = new PoiSelectionManager();
        this.outdoorPois = new ItemHolder();
        this.events = new SelectionHolder();

        this.preparer = new BuildingPreparer();


        zoomLevelValue = 0;
    }

    /**
     * Applies the same defaults as the no-argument constructor, plus the outline data and false
     * inside flags; buildingId and building remain unset.
     */
    public BuildingState(String buildingName,
                         GeoPoint center,
                         double rotation,
                         List<GeoPoint> points) {
        this.zoomState = ZoomLevel.LOW;
        this.previousZoomState = ZoomLevel.LOW;
        this.wasPositioned = false;
        this.calibrating = false;
        this.centered = false;
        this.pendingCentering = false;
        this.calibrationRunning = false;
        this.calibrationPrepared = false;
        this.active = true;
        this.poiSelection = new PoiSelectionManager();
        this.outdoorPois = new ItemHolder();
        this.events = new SelectionHolder();
        this.preparer = new BuildingPreparer();


        this.buildingName = buildingName;
        this.center = center;
        this.rotation = rotation;
        this.points = points;
        this.wasInside = false;
        this.insideBuilding = false;
    }

    public void setWasInside(boolean wasInside) {
        this.wasInside = wasInside;
    }

    public void setInsideBuilding(boolean insideBuilding) {
        this.insideBuilding = insideBuilding;
    }

    /**
     * Returns the axis-aligned bounding rectangle as four corners in the order (minx,miny),
     * (minx,maxy), (maxx,maxy), (maxx,miny). For points (1,5) and (3,2) the corners are (1,2),
     * (1,5), (3,5), (3,2). An empty collection leaves the infinities, so every corner lies at
     * infinity.
     */
    public final ItemList boundingPolygon(Collection<Point2D> points) {
        double minx = Double.POSITIVE_INFINITY;
        double miny = Double.POSITIVE_INFINITY;
        double maxx = Double.NEGATIVE_INFINITY;
        double maxy = Double.NEGATIVE_INFINITY;
        for (Point2D point : points) {
            double x = point.getX();
            if (x < minx) {
                minx = x;
            }
            if (x > maxx) {
                maxx = x;
            }
            double y = point.getY();
            if (y < miny) {
                miny = y;
            }
            if (y > maxy) {
                maxy = y;
            }
        }
        Collection<Point2D> corners = new ArrayList<Point2D>();
        corners.add(new Point2D(minx, miny));
        corners.add(new Point2D(minx, maxy));
        corners.add(new Point2D(maxx, maxy));
        corners.add(new Point2D(maxx, miny));

        return new ItemList(corners);
    }


    /**
     * A new converter is built from the SDK building on each call; building must be non-null.
     */
    public CartesianCoordinate toCartesianCoordinate(double lat, double lng) {
        return new CoordinateConverter(
                building.getDimensions(), building.getCenter(), building.getRotation())
                .toCartesianCoordinate(new Coordinate(lat, lng));
    }

    public Coordinate toCoordinate(double x, double y) {
        return new CoordinateConverter(
                building.getDimensions(), building.getCenter(), building.getRotation())
                .toCoordinate(new CartesianCoordinate(x, y));
    }


    /**
     * Returns the list position of the first floor with the same index field, or -1 when none
     * matches.
     */
    public final int indexOfFloor(FloorItem floor) {
        int index = 0;
        boolean found = false;
        for (FloorItem currentFloor : floors) {
            if (currentFloor.index == floor.index) {
                found = true;
                break;
            }
            index++;
        }
        int returnIndex = -1;
        if (found) {
            returnIndex = index;
        }
        return returnIndex;
    }

    /**
     * Returns the position of the first match; with no match the counter ends at floors.size() -
     * 1, so three floors give 2, and -1 comes back only for an empty list. selectFloor calls it
     * only after indexOfFloor found a match.
     */
    public final int lastIndexOfFloor(FloorItem floor) {
        int index = -1;
        for (FloorItem currentFloor : floors) {
            index++;
            if (currentFloor.index == floor.index) {
                return index;
            }
        }
        return index;
    }

    /**
     * Same search as indexOfFloor but takes the raw id; returns -1 when no floor has it.
     */
    public final int indexOfFloorId(int id) {
        int index = -1;
        boolean found = false;
        for (FloorItem currentFloor : floors) {
            index++;
            if (currentFloor.index == id) {
                found = true;
                break;
            }
        }
        int returnIndex = -1;
        if (found) {
            returnIndex = index;
        }
        return returnIndex;
    }

    public boolean isWasInside() {
        return wasInside;
    }

    public boolean isInsideBuilding() {
        return insideBuilding;
    }

    public BuildingPreparer getPreparer() {
        return preparer;
    }

    /**
     * Produces Point2D with x = longitude and y = latitude, the axes boundingPolygon works on.
     */
    public final PointConverter pointConverter = new PointConverter();

    public List<GeoPoint> getPoints() {
        return points;
    }

    /**
     * Compares bounding rectangles, not the actual outlines, of the building points and the user
     * area; points must be set. If the returned Condition is a PointCollection, isSatisfied means
     * it holds no points, so a true result means a non-empty intersection.
     */
    public final boolean overlapsBuilding(List<GeoPoint> userArea) {
        ItemList buildingPolygon = boundingPolygon(pointConverter.convertAll(getPoints()));
        Condition out = ShapeOps.intersection(boundingPolygon(pointConverter.convertAll(userArea)), buildingPolygon);
        return !out.isSatisfied();
    }

    /**
     * Starting with both flags false, two overlapping calls leave (wasInside, insideBuilding) as
     * (true, true) and then (true, false); a following non-overlapping call gives (false, true).
     */
    public void updateInsideState(List<GeoPoint> userArea) {
        if (overlapsBuilding(userArea)) {
            setInsideBuilding(!isWasInside());
            setWasInside(true);
        } else {
            setInsideBuilding(isWasInside());
            setWasInside(false);
        }
    }

    // Zoom levels above 14 count as BIG, the rest as LOW
    public void updateZoomLevel(double zoom) {
        // The comparison is strict, so exactly 14.0 counts as not above. With stored 12 and new
        // 16: locked, zoomState LOW, previousZoomState BIG. With stored 16 and new 12: locked,
        // zoomState BIG, previousZoomState LOW. The new zoom is stored last, so the next call
        // compares against it.
        if (zoom > 14.0) {
            if (zoomLevelValue > 14.0) {
                setLocked(false);
                setZoomState(ZoomLevel.BIG);
                setPreviousZoomState(ZoomLevel.BIG);
            } else {
                setLocked(true);
                setZoomState(ZoomLevel.LOW);
                setPreviousZoomState(ZoomLevel.BIG);
            }
        } else if (zoomLevelValue > 14.0) {
            setLocked(true);
            setZoomState(ZoomLevel.BIG);
            setPreviousZoomState(ZoomLevel.LOW);
        } else {
            setLocked(false);
            setZoomState(ZoomLevel.LOW);
            setPreviousZoomState(ZoomLevel.LOW);
        }
        setZoomLevelValue(zoom);
    }

    /**
     * Inside means 0 <= x <= width and 0 <= y <= height in the building's cartesian frame, edges
     * included; building must be set.
     */
    public boolean isPointInside(GeoPoint point) {
        CartesianCoordinate coordinates = toCartesianCoordinate(point.latitude, point.longitude);
        double x = coordinates.getX();
        double y = coordinates.getY();
        boolean result = true;
        //if the x or y values are greater than the bounds
        if ((x > building.getDimensions().getWidth()) || (y > building.getDimensions().getHeight())) result = false;
        if (x < 0 || y < 0) {
            result = false;
        }
        return result;
    }

    public boolean isInsideCircle(Point2D center, double radius, Point2D coord) {
        Circle2D circle2D = new Circle2D(center.getX(), center.getY(), radius);
        return circle2D.contains(coord);
    }

    /**
     * These four predicates cover every combination of the two flags, so exactly one of them is
     * true at any time.
     */
    public boolean isStayingInside() {
        return isWasInside() && isInsideBuilding();
    }

    public boolean isLeavingBuilding() {
        return isWasInside() && !isInsideBuilding();
    }

    public boolean isEnteringBuilding() {
        return !isWasInside() && isInsideBuilding();
    }

    public boolean isStayingOutside() {
        return !isWasInside() && !isInsideBuilding();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Subclasses never equal a plain BuildingState because classes are compared exactly; only
        // buildingName decides equality, and buildingId is ignored.
        if (obj == null || BuildingState.class != obj.getClass()) {
            return false;
        }
        BuildingState building = (BuildingState) obj;
        return this.buildingName.equals(building.buildingName);
    }

    /**
     * Returns null when nothing is selected (-1) or when the stored position is past the end of
     * floors, for example after the list shrinks.
     */
    public FloorItem getSelectedFloor() {
        if (selectedFloorIndex != -1 && selectedFloorIndex < floors.size()) {
            return floors.get(selectedFloorIndex);
        } else {
            return null;
        }
    }

    /**
     * Does nothing if either floor is null. Otherwise the old floor is deselected and its id kept
     * in lastSelectedIndex, then the new one is selected and written back at its list position. A
     * floor not in the list, such as the blank result of findFloor, is still marked SELECTED but
     * leaves selectedFloorIndex unchanged.
     */
    public void selectFloor(FloorItem beforeSelectedFloor, FloorItem afterSelectedFloor) {
        if (beforeSelectedFloor == null || afterSelectedFloor == null) {
            return;
        }
        beforeSelectedFloor.setSelection(FloorItem.SelectionState.UNSELECTED);
        int beforeSelectedFloorIndex = indexOfFloor(beforeSelectedFloor);
        if (beforeSelectedFloorIndex != -1) {
            lastSelectedIndex = beforeSelectedFloor.index;
            floors.set(beforeSelectedFloorIndex, beforeSelectedFloor);
        }
        afterSelectedFloor.setSelection(FloorItem.SelectionState.SELECTED);
        int afterSelectedFloorIndex = indexOfFloor(afterSelectedFloor);
        if (afterSelectedFloorIndex != -1) {
            floors.set(afterSelectedFloorIndex, afterSelectedFloor);
            selectedFloorIndex = lastIndexOfFloor(afterSelectedFloor);
        }
    }

    public void onLocationUpdated(Location location) {
        setCentered(true);
        pendingCentering = false;
        updateSelectedFloor(location);
    }

    /**
     * Acts only while calibrating. The location's floor id must parse as an integer; an id
     * matching no floor leaves the selection as it is.
     */
    public void updateSelectedFloor(Location location) {
        if (!calibrating) {
            return;
        }
        if (location != null) {
            int positioningLevelId = Integer.parseInt(location.getFloorIdentifier());
            int positioningLevelIndex = indexOfFloorId(positioningLevelId);
            if (positioningLevelIndex != -1) {
                FloorItem selectedFloor = getSelectedFloor();
                if (selectedFloor != null) {
                    selectedFloor.setSelection(FloorItem.SelectionState.UNSELECTED);
                }
                FloorItem newSelectedFloor = floors.get(positioningLevelIndex);
                newSelectedFloor.setSelection(FloorItem.SelectionState.SELECTED);
                selectedFloorIndex = positioningLevelIndex;
            }
        }
    }

    /**
     * calibrating wins over the other flags, so a state that is both calibrating and prepared
     * reports IMPOSSIBLE_TO_CALIBRATE_DUE_TO_POSITIONING.
     */
    public CalibrationState getCalibrationState() {
        if (calibrating) {
            return CalibrationState.IMPOSSIBLE_TO_CALIBRATE_DUE_TO_POSITIONING;
        } else if (calibrationRunning) {
            return CalibrationState.CALIBRATING;
        } else if (calibrationPrepared) {
            return CalibrationState.PREPARED;
        } else {
            return CalibrationState.UNPREPARED;
        }
    }

    public void setPreparer(BuildingPreparer preparer) {
        this.preparer = preparer;
    }

    public void stopCalibration() {
        this.calibrationPrepared = false;
        // The returned state is discarded; only the flag and the preparer call have effect.
        getCalibrationState();
        preparer.unprepare();
    }

    public void startCalibration() {
        this.calibrationPrepared = true;
        getCalibrationState();
        preparer.prepare();
    }

    /**
     * Ignores the calibrating flag, so this can be true while getCalibrationState reports
     * IMPOSSIBLE_TO_CALIBRATE_DUE_TO_POSITIONING.
     */
    public boolean isCalibrationIdle() {
        return !calibrationRunning && !calibrationPrepared;
    }

    public boolean selectPoi(int categoryId, int poiId) {
        // The argument order swaps here: PoiSelectionManager.selectPoi receives poiId first and
        // categoryId second.
        return poiSelection.selectPoi(poiId, categoryId);
    }

    public boolean clearPoiSelection() {
        return poiSelection.clearSelection();
    }

    public PoiSelectionManager poiSelection;

    public PlaceItem getSelectedPoi() {
        return poiSelection.getSelectedPoi();
    }

    public SavedMapPoint getCustomPoi() {
        return poiSelection.getCustomPoi();
    }

    /**
     * Builds a new list of the SDK Floor objects in floors order; adding to or removing from it
     * leaves floors unchanged.
     */
    public List<Floor> getFloorList() {
        List<Floor> floors = new ArrayList<>();
        for (FloorItem floor : this.floors) {
            floors.add(floor.floor);
        }
        return floors;
    }

    /**
     * Navigation is considered active exactly when poiSelection holds a building destination, the
     * same value getDestinationPoint returns.
     */
    public boolean isNavigating() {
        return poiSelection.hasBuilding();
    }

    public PointData getDestinationPoint() {
        return poiSelection.getBuilding();
    }

    public ItemHolder outdoorPois;

    public SelectionHolder events;

    public ZaltarenFloorPoint toFloorPoint(GeoPoint latLng) {
        CartesianCoordinate coordinates = toCartesianCoordinate(latLng.latitude, latLng.longitude);
        // Uses the selected floor's index field; with no selected floor getSelectedFloor returns
        // null and this throws NullPointerException.
        return new ZaltarenFloorPoint(coordinates.getX(), coordinates.getY(), getSelectedFloor().index);
    }
}
