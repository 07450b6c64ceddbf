// Stand-in for the maker's positioning SDK: the report of a finished calibration (the project only passes it on).
package es.zaltaren.sdk.model.calibration;

public class CalibrationReport {
}
