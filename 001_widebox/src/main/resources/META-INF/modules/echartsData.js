// The daily weight chart of OrgDailyWeightChart: the weight and its 30/90/180-day averages by day, drawn as lines on
// the canvas #orgDailyWeightChart, a line joining the days that have a value. Series are JSON arrays (null where a
// day has no value); days are comma-joined.
define(["jquery"], function ($) {
    return function (weight, avg30, avg90, avg180, day, title) {
        var canvas = document.getElementById("orgDailyWeightChart");
        if (!canvas) {
            return;
        }
        var ctx = canvas.getContext("2d"), w = canvas.width, h = canvas.height, left = 50, top = 40, bottom = 30;
        var days = day.split(","), names = ["weight", "avg30", "avg90", "avg180"];
        var colors = ["#c23531", "#2f4554", "#61a0a8", "#d48265"];
        var series = [JSON.parse(weight), JSON.parse(avg30), JSON.parse(avg90), JSON.parse(avg180)];
        var max = 0;
        series.forEach(function (s) {
            s.forEach(function (v) { if (v !== null && v > max) { max = v; } });
        });
        max = max > 0 ? max : 1;
        var x = function (i) { return left + (w - left - 10) * (days.length > 1 ? i / (days.length - 1) : 0); };
        var y = function (v) { return h - bottom - (h - top - bottom) * v / max; };
        ctx.clearRect(0, 0, w, h);
        ctx.font = "14px sans-serif";
        ctx.fillStyle = "#333";
        ctx.fillText(title, left, 20);
        ctx.strokeStyle = "#ccc";
        ctx.strokeRect(left, top, w - left - 10, h - top - bottom);
        ctx.fillText(String(max), 5, top + 5);
        ctx.fillText("0", 5, h - bottom);
        ctx.fillText(days[0], left, h - 10);
        ctx.fillText(days[days.length - 1], w - 90, h - 10);
        series.forEach(function (s, k) {
            ctx.strokeStyle = colors[k];
            ctx.fillStyle = colors[k];
            ctx.fillText(names[k], w - 300 + k * 70, 20);
            ctx.beginPath();
            var drawing = false;
            s.forEach(function (v, i) {
                if (v !== null) {
                    ctx.fillRect(x(i) - 2, y(v) - 2, 4, 4);
                    drawing ? ctx.lineTo(x(i), y(v)) : ctx.moveTo(x(i), y(v));
                    drawing = true;
                }
            });
            ctx.stroke();
        });
    };
});
