/*
 * Groups a list of inspector time slots with a list of inspection shifts and renders both as a
 * tab-separated text dump. Both lists must be set before toString is called, because it calls
 * size() on each.
 */
package one.widebox.dsejims.dtos;

import java.util.List;

import one.widebox.dsejims.entities.InspectionShift;

public class PairCombination {
    List<TimeSlot> timeSlots;
    List<InspectionShift> inspectionShifts;

    public List<TimeSlot> getTimeSlots() {
        return timeSlots;
    }

    public void setTimeSlots(List<TimeSlot> timeSlots) {
        this.timeSlots = timeSlots;
    }

    public List<InspectionShift> getInspectionShifts() {
        return inspectionShifts;
    }

    public void setInspectionShifts(List<InspectionShift> inspectionShifts) {
        this.inspectionShifts = inspectionShifts;
    }

    @Override
    public String toString() {
        StringBuffer buffer=new StringBuffer();
        buffer.append("timeSlots: ").append(timeSlots.size()).append("\r\n");
        for (TimeSlot slot:timeSlots){
            // Each slot line shows the inspector id, type, generation, begin and end time, and the
            // length in whole hours. Integer division by 3,600,000 ms truncates, so a 90-minute
            // slot (5,400,000 ms) prints 1.
            buffer.append(slot.getInspectorId()).append("\t")
                    .append(slot.getInspectorType()).append("\t")
                    .append("g=").append(slot.getGeneration()).append("\t")
                    .append(slot.getBeginTimeShortText()).append(" - ")
                    .append(slot.getEndTimeShortText()).append("\t")
                    .append(slot.getLength()/3600000l);
            buffer.append("\r\n");
        }
        buffer.append("------------------------------------------------------------").append("\r\n");
        buffer.append("inspectionShifts: ").append(inspectionShifts.size()).append("\r\n");
        for (InspectionShift shift:inspectionShifts){
            // Each shift line lists the shift's two inspector ids followed by its begin–end range.
            buffer.append(shift.getInspectorId()).append("\t")
                    .append(shift.getInspector2Id()).append("\t")
                    .append(shift.getBeginTimeShortText()).append(" - ")
                    .append(shift.getEndTimeShortText());
            buffer.append("\r\n");
        }
        buffer.append("============================================================");
        return buffer.toString();
    }
}
