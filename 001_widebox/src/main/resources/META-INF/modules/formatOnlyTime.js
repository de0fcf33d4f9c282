// Time-only fields (inputs of class "time", format HH:mm) become the browser's own time input: it submits HH:mm.
define(["jquery", "t5/core/events"], function ($, events) {
    function init() {
        $("input.time[type=text]").each(function () {
            var format = $(this).attr("data-date-format");
            if (!format || format === "HH:mm") {
                this.type = "time";
            }
        });
    }
    $(init);
    $(document).on(events.zone.didUpdate, init);
});
