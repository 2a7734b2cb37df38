// Shared by googlemap.html and roadmap.html. Draws each path (a list of [lat, lon]) in its colour on
// the page's canvas "map", fitted to the paths and the places ({lat, lon, title}, or null) given.
// Returns dot(place, color, text), which marks a place on the same projection, or null when there
// is nothing to draw.
function drawPaths(paths, colors, places) {
	var c = document.getElementById('map'), g = c.getContext('2d');
	c.width = window.innerWidth; c.height = window.innerHeight;
	g.clearRect(0, 0, c.width, c.height);
	var all = [], i, j;
	for (i = 0; i < paths.length; i++) all = all.concat(paths[i]);
	for (i = 0; i < places.length; i++) if (places[i]) all.push([places[i].lat, places[i].lon]);
	if (all.length == 0) return null;
	var minLat = all[0][0], maxLat = minLat, minLon = all[0][1], maxLon = minLon;
	for (i = 1; i < all.length; i++) {
		minLat = Math.min(minLat, all[i][0]); maxLat = Math.max(maxLat, all[i][0]);
		minLon = Math.min(minLon, all[i][1]); maxLon = Math.max(maxLon, all[i][1]);
	}
	var k = Math.cos((minLat + maxLat) / 2 * Math.PI / 180), pad = 30;
	var scale = Math.min((c.width - 2 * pad) / ((maxLon - minLon) * k || 1e-6), (c.height - 2 * pad) / ((maxLat - minLat) || 1e-6));
	function xy(lat, lon) {
		return [c.width / 2 + (lon - (minLon + maxLon) / 2) * k * scale, c.height / 2 - (lat - (minLat + maxLat) / 2) * scale];
	}
	g.lineWidth = 5; g.lineJoin = 'round';
	for (i = 0; i < paths.length; i++) {
		g.strokeStyle = colors[i];
		g.beginPath();
		for (j = 0; j < paths[i].length; j++) {
			var q = xy(paths[i][j][0], paths[i][j][1]);
			if (j == 0) g.moveTo(q[0], q[1]); else g.lineTo(q[0], q[1]);
		}
		g.stroke();
	}
	return function dot(p, color, text) {
		var q = xy(p.lat, p.lon);
		g.fillStyle = color; g.beginPath(); g.arc(q[0], q[1], 8, 0, 2 * Math.PI); g.fill();
		g.fillStyle = '#000'; g.font = '14px sans-serif'; g.fillText(text, q[0] + 10, q[1] - 10);
	};
}
