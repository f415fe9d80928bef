#!/usr/bin/env python3
"""Stand-in for the app's own server (its PHP endpoints, the crash-report endpoint) and for the
Distance Matrix endpoint. Every answer is computed from the data file: stops, lines with their stops
in order, vehicles that drive round their line at the token's average speed from their start time,
news and the token's settings.

Usage: python3 stubs/server.py PORT [DATA_FILE] [REPORT_FILE]
The app finds it through the JVM property atm.server=http://127.0.0.1:PORT/atmbeta.
"""
import json
import math
import sys
import uuid
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATE_FORMAT = "%Y-%m-%d %H:%M:%S"
WALKING_METRES_PER_SECOND = 5000 / 3600


def distance(a, b):
    """Great-circle distance in metres between two (latitude, longitude) pairs."""
    lat1, lon1, lat2, lon2 = map(math.radians, (a[0], a[1], b[0], b[1]))
    h = math.sin((lat2 - lat1) / 2) ** 2 + math.cos(lat1) * math.cos(lat2) * math.sin((lon2 - lon1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(h))


class Network:
    def __init__(self, data):
        self.data = data
        self.stops = {s["id"]: s for s in data["busStops"]}
        self.lines = {l["id"]: l for l in data["busLines"]}
        self.speed = data["token"]["averageSpeed"] / 60  # metres per second

    def point(self, stop_id):
        stop = self.stops[stop_id]
        return stop["latitude"], stop["longitude"]

    def route(self, line):
        """The stops of a line in order, each with its distance from the first stop."""
        route, travelled = [], 0.0
        for i, stop_id in enumerate(line["busStops"]):
            if i:
                travelled += distance(self.point(line["busStops"][i - 1]), self.point(stop_id))
            route.append((stop_id, travelled))
        return route

    def trip(self, vehicle, now):
        """How far the vehicle is along its line now: each trip runs from the first stop to the last."""
        route = self.route(self.lines[vehicle["line"]])
        driven = (now - datetime.strptime(vehicle["start"], DATE_FORMAT)).total_seconds() * self.speed
        return route, driven % route[-1][1]

    def position(self, route, along):
        for (a, da), (b, db) in zip(route, route[1:]):
            if along <= db:
                f = (along - da) / (db - da) if db > da else 0
                pa, pb = self.point(a), self.point(b)
                return pa[0] + f * (pb[0] - pa[0]), pa[1] + f * (pb[1] - pa[1])
        return self.point(route[-1][0])

    def time_at(self, along, stop_along, now):
        return now + timedelta(seconds=(stop_along - along) / self.speed)

    def bus_stop(self, stop_id):
        return dict(self.stops[stop_id])

    def bus_lines(self, stop_id):
        return [{k: v for k, v in l.items() if k != "busStops"}
                for l in self.data["busLines"] if stop_id in l["busStops"]]

    def itinerary(self, line_id):
        return [self.bus_stop(s) for s in self.lines[line_id]["busStops"]] if line_id in self.lines else []

    def time_bus_stop(self, stop_id, now):
        result = []
        for vehicle in self.data["vehicles"]:
            line = self.lines[vehicle["line"]]
            if stop_id not in line["busStops"]:
                continue
            route, along = self.trip(vehicle, now)
            stop_along = dict(route)[stop_id]
            time = self.time_at(along, stop_along, now)
            lat, lon = self.position(route, along)
            result.append({
                "lineNumber": line["number"],
                "vehicleName": vehicle["name"],
                "time": time.strftime(DATE_FORMAT),
                "timeNow": now.strftime(DATE_FORMAT),
                "timeSeconds": str(round((time - now).total_seconds())),
                "travelDocumentId": vehicle["id"],
                "latitude": str(lat),
                "longitude": str(lon),
            })
        return result

    def realtime_itinerary(self, trip_id, now):
        vehicle = next((v for v in self.data["vehicles"] if v["id"] == trip_id), None)
        if vehicle is None:
            return []
        route, along = self.trip(vehicle, now)
        result = []
        for stop_id, stop_along in route:
            stop = self.bus_stop(stop_id)
            key = "passingDate" if stop_along <= along else "expectingDate"
            stop[key] = self.time_at(along, stop_along, now).strftime(DATE_FORMAT)
            result.append(stop)
        return result

    def token(self):
        return dict(self.data["token"], tokenId=uuid.uuid4().hex)


def distance_matrix(origin, destinations):
    origin = tuple(map(float, origin.split(",")))
    elements = []
    for destination in destinations.split("|"):
        try:
            point = tuple(map(float, destination.split(",")))
        except ValueError:  # not a place: no route to it
            elements.append({"status": "NOT_FOUND"})
            continue
        metres = round(distance(origin, point))
        seconds = round(metres / WALKING_METRES_PER_SECOND)
        elements.append({"distance": {"text": "%d m" % metres, "value": metres},
                         "duration": {"text": "%d min" % round(seconds / 60), "value": seconds},
                         "status": "OK"})
    return {"status": "OK", "rows": [{"elements": elements}]}


class Handler(BaseHTTPRequestHandler):
    network = None
    report_file = None

    def answer(self, status, body):
        data = (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        net, now, name = self.network, datetime.now(), url.path.rsplit("/", 1)[-1]
        try:
            if name == "getToken.php":
                return self.answer(200, net.token())
            if name == "getBusStopList.php":
                return self.answer(200, [net.bus_stop(s) for s in net.stops])
            if name == "getNews.php":
                return self.answer(200, net.data["news"].get(q.get("lang"), []))
            if name == "getBusLineListFromBusStop.php":
                return self.answer(200, net.bus_lines(int(q["bs"])))
            if name == "getItineraryFromBusLine.php":
                return self.answer(200, net.itinerary(int(q["line"])))
            if name == "getTimeBusStop.php":
                return self.answer(200, net.time_bus_stop(int(q["id"]), now))
            if name == "getRealtimeItinerary.php":
                return self.answer(200, net.realtime_itinerary(q["tdid"], now))
            if url.path.endswith("/distancematrix/json"):
                return self.answer(200, distance_matrix(q["origins"], q["destinations"]))
        except (KeyError, ValueError) as e:
            return self.answer(400, {"error": "bad request: %s" % e})
        self.answer(404, {"error": "no such endpoint"})

    def do_POST(self):
        if not self.path.endswith("/acra/errorReport.php"):
            return self.answer(404, {"error": "no such endpoint"})
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8")
        with open(self.report_file, "a", encoding="utf-8") as f:
            f.write(body + "\n")
        self.answer(200, "")


def main():
    port = int(sys.argv[1])
    data_file = sys.argv[2] if len(sys.argv) > 2 else "stubs/data.json"
    with open(data_file, encoding="utf-8") as f:
        Handler.network = Network(json.load(f))
    Handler.report_file = sys.argv[3] if len(sys.argv) > 3 else "crash-reports.txt"
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()


if __name__ == "__main__":
    main()
