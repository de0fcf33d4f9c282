// Date fields (inputs of class "datepicker", date-only format) become the browser's own date input: it submits
// yyyy-MM-dd, the pattern of DateTranslator. Other formats (date and time) stay text fields typed by hand.
define(["jquery", "t5/core/events"], function ($, events) {
    function init() {
        $("input.datepicker[type=text]").each(function () {
            var format = $(this).attr("data-date-format");
            if (!format || format === "YYYY-MM-DD") {
                this.type = "date";
            }
        });
    }
    $(init);
    $(document).on(events.zone.didUpdate, init);
});
