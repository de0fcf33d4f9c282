// UploadQuarterGrade: while the uploaded rows are saved in the background, the zone that shows the progress is
// refreshed every two seconds from its refresh link; when the work is done the server reloads the page.
define(["jquery", "t5/core/dom", "t5/core/events"], function ($, dom, events) {
    setInterval(function () {
        var link = $("a.refresh-zone");
        if (link.length > 0) {
            dom(link.closest("[data-container-type=zone]").attr("id")).trigger(events.zone.refresh, {url: link.attr("href")});
        }
    }, 2000);
});
