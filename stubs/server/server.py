#!/usr/bin/env python3
# Stand-in for the company's tracking web service (/api/...) and for the Directions web service
# (/maps/api/directions/json), neither of which can be reached here. URL scheme: Common.GetUrl... builders.
# Start:  python3 stubs/server/server.py [--port 18080] [--data stubs/server/data.json] [--verbose]
# It binds 127.0.0.1 and keeps all state in memory (tokens, edits, commands, made files), loaded from
# the data file at start; nothing is written back. GET /api/Reset reloads the file and clears that state.
# GET /api/Delay?ms=N[&path=Name] holds later answers (of API Name, else all but the open ones) N ms, until Reset.
# Every answer is computed from the data and the state; history, images, files and notifications
# later than the present moment are treated as not having happened yet.
import argparse, hashlib, json, math, os, secrets, struct, threading, time, zlib
from datetime import datetime, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, quote, unquote

ARGS = None
LOCK = threading.Lock()
S = {}
SETTINGS = ["hetcuoc", "matnguon", "vuottocdo", "mokhoatraiphep", "rakhoivunggiamsat", "mattinhieu",
            "laixelientucqua4h", "laixetrongngayqua10h", "nguonyeu", "momay"]
MP4_HEAD = b"\x00\x00\x00\x18ftypmp42\x00\x00\x00\x00mp42isom"


def load():
    with open(ARGS.data, encoding="utf-8") as f:
        d = json.load(f)
    for v in d["vehicles"]:
        v["pts"] = [dict(t=ptime(r[0]), lat=r[1], lng=r[2], v=r[3], a=r[4], E="E" in r[5], D="D" in r[5],
                         A="A" in r[5], L="L" in r[5]) for r in v["history"]]
    S.clear()
    S.update(d=d, users={u["UserID"]: u for u in d["users"]}, vehs={v["VehID"]: v for v in d["vehicles"]},
             tokens={}, firebase={}, cmds={}, serial=0, listed=set(), videos={}, files={})


# ---------------------------------------------------------------- helpers
def sha(s):
    return hashlib.sha256(s.encode("utf-8")).hexdigest()


def ptime(s):
    for f in ("%Y-%m-%d %H:%M:%S", "%Y-%m-%d %H:%M", "%Y-%m-%d"):
        try:
            return datetime.strptime(s.strip(), f)
        except ValueError:
            pass
    return None


def rng(q):
    """fromdate/todate of the query; a bound given to the minute (or day) includes that whole minute (day)."""
    a, bs = ptime(q.get("fromdate", "")), q.get("todate", "").strip()
    b = ptime(bs)
    if b and len(bs) == 16:
        b += timedelta(seconds=59)
    elif b and len(bs) == 10:
        b += timedelta(days=1, seconds=-1)
    return a, b


def now():
    """The present moment: --now when given, else the machine's clock."""
    return ARGS.now or datetime.now()


def within(t, a=None, b=None):
    return t <= now() and (a is None or t >= a) and (b is None or t <= b)


def dmy(t):
    return t.strftime("%d/%m/%Y %H:%M:%S")


def dday(s):
    return datetime.strptime(s, "%Y-%m-%d").strftime("%d/%m/%Y")


def km(x):
    return "%.2f km" % x


def litre(x):
    return "%.2f lít" % x


def hm(sec):
    return ("%d giờ " % (sec // 3600) if sec >= 3600 else "") + "%d phút" % (sec % 3600 // 60)


def onoff(b):
    return "Bật" if b else "Tắt"


def hav(a, b):
    r = math.radians
    h = math.sin(r(b[0] - a[0]) / 2) ** 2 + math.cos(r(a[0])) * math.cos(r(b[0])) * math.sin(r(b[1] - a[1]) / 2) ** 2
    return 12742.0 * math.asin(math.sqrt(h))


def seg(p, q):
    return hav((p["lat"], p["lng"]), (q["lat"], q["lng"]))


def dist(ps):
    return sum(seg(p, q) for p, q in zip(ps, ps[1:]))


def pts(v, a=None, b=None):
    return [p for p in v["pts"] if within(p["t"], a, b)]


def today(v):
    return pts(v, now().replace(hour=0, minute=0, second=0, microsecond=0))


def last(v):
    ps = pts(v)
    return ps[-1] if ps else None


def days_left(v):
    return (datetime.strptime(v["ExpireDate"], "%Y-%m-%d").date() - now().date()).days


def own(u, vehid):
    vid = int(vehid)
    return S["vehs"][vid] if vid in u["vehicles"] else None


def own_tracker(u, tid):
    return next((S["vehs"][i] for i in u["vehicles"] if S["vehs"][i]["TrackerID"] == tid), None)


def state_text(v, p):
    if days_left(v) < 0:
        return "Hết hạn dịch vụ ngày " + dday(v["ExpireDate"])
    if p is None:
        return "Chưa có dữ liệu"
    if p["L"]:
        return "Mất tín hiệu"
    if p["v"] > 0:
        return "Đang chạy %d km/h" % p["v"]
    return "Dừng đỗ, nổ máy" if p["E"] else "Dừng đỗ, tắt máy"


def moving(p):
    return p["v"] > 0 and not p["L"]


def driving(ps):
    """(seconds driven in ps, seconds of the drive still going on at the last point)"""
    total = cont = 0
    for p, q in zip(ps, ps[1:]):
        s = (q["t"] - p["t"]).total_seconds() if moving(p) else 0
        total += s
        cont = cont + s if s else 0
    return int(total), int(cont)


def count_runs(ps, test):
    """number of times test(point) becomes true"""
    return sum(1 for i, p in enumerate(ps) if test(p) and (i == 0 or not test(ps[i - 1])))


def flips(ps, k):
    return sum(1 for p, q in zip(ps, ps[1:]) if p[k] != q[k])


def stops(ps):
    return sum(1 for p, q in zip(ps, ps[1:]) if p["v"] > 0 and q["v"] == 0)


def trips(ps):
    out = []
    for p, q in zip(ps, ps[1:]):
        if p["v"] > 0:
            if out and out[-1][1] is p:
                out[-1][1:] = [q, out[-1][2] + seg(p, q)]
            else:
                out.append([p, q, seg(p, q)])
    return out


def fuel(v, k):
    return k * v["FuelPer100km"] / 100.0


def png(w, h, rgb):
    raw = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def encode_polyline(points):
    out, prev = [], (0, 0)
    for la, lg in points:
        cur = (int(round(la * 1e5)), int(round(lg * 1e5)))
        for c, p in zip(cur, prev):
            d = c - p
            d = ~(d << 1) if d < 0 else d << 1
            while d >= 0x20:
                out.append(chr((0x20 | (d & 0x1F)) + 63))
                d >>= 5
            out.append(chr(d + 63))
        prev = cur
    return "".join(out)


def nodata(status, access=1):
    return [{"Auth": "OK", "status": status, "ResultAccess": access, "NoData": 1}]


# ---------------------------------------------------------------- /api endpoints: f(query, user, host)
def Login(q, u, host):
    u = next((x for x in S["d"]["users"] if x["Username"] == q.get("username", "")), None)
    p = q.get("password", "")
    if u is None or (sha(p) != u["Password"] and p != u["Password"]):
        return {"Status": "FAIL"}
    tok = S["tokens"].setdefault(u["UserID"], secrets.token_hex(16))
    S["firebase"][u["UserID"]] = q.get("firebasetoken", "")
    return {"Status": "OK", "Userid": u["UserID"], "Username": u["Username"], "Password": u["Password"],
            "Fullname": u["profile"]["fullname"], "Locked": bool(u["Locked"]), "Token": tok}


def SupportInfo(q, u, host):
    c = S["d"]["company"]
    return {"CompanyName": c["CompanyName"], "dsChiNhanh": json.dumps(c["branches"], ensure_ascii=False)}


def AppVersion(q, u, host):
    return dict(S["d"]["app_version"])


def Reset(q, u, host):
    load()
    return {"Status": "OK"}


def Delay(q, u, host):
    """Holds later answers of API `path` (every API when empty) for `ms` milliseconds, until Reset."""
    S["delay"] = (q.get("path", ""), int(q.get("ms", "0")) / 1000.0)
    return {"Status": "OK"}


def OnlineTracking(q, u, host):
    out = []
    for vid in u["vehicles"]:
        v = S["vehs"][vid]
        p = last(v)
        out.append({"VehID": vid, "Cph": v["Cph"], "OwnNo": v["TrackerID"], "LastDateTime": dmy(p["t"]) if p else "",
                    "Velocity": p["v"] if p and not p["L"] else 0, "Locked": v["vehiclelock"],
                    "Expire": 1 if days_left(v) < 0 else 0, "strStatus": state_text(v, p),
                    "Latitude": p["lat"] if p else 0, "Longitude": p["lng"] if p else 0, "RunMile": km(dist(today(v))),
                    "NoData": 0 if p else 1, "Delay": v["Delay"], "IconIdx": v["IconIdx"],
                    "isRun": 1 if p and moving(p) else 0})
    return out


def VehicleExpire(q, u, host):
    out, hotline = [], S["d"]["company"]["branches"][0]["Hotline"]
    for vid in u["vehicles"]:
        v = S["vehs"][vid]
        n = days_left(v)
        if n <= S["d"]["expire_warn_days"]:
            msg = "Đã hết hạn %d ngày" % -n if n < 0 else "Hết hạn hôm nay" if n == 0 else "Còn %d ngày" % n
            out.append({"TrackerID": v["TrackerID"], "Cph": v["Cph"], "PayDate": dday(v["PayDate"]),
                        "ExpireDate": dday(v["ExpireDate"]), "Message": msg, "Hotline": hotline, "Ok": "OK"})
    return out


def TrackingDetail(q, u, host):
    v = own(u, q.get("vehid", "0"))
    if v is None:
        return {"Status": "FAIL"}
    p, td = last(v), today(v)
    total, cont = driving(td)
    k = dist(td)
    rec = dict(v["info"])
    rec.update({
        "Status": "OK", "VehID": v["VehID"], "LastTime": dmy(p["t"]) if p else "",
        "Velocity": str(p["v"] if p and not p["L"] else 0), "Angle": p["a"] if p else 0,
        "Latitude": p["lat"] if p else 0, "Longitude": p["lng"] if p else 0,
        "Engine": onoff(p and p["E"]), "Air": onoff(p and p["A"]), "Door": "Mở" if p and p["D"] else "Đóng",
        "Qua80kmh": "%d lần" % count_runs(td, lambda x: x["v"] > 80), "NhienLieuTieuHao": litre(fuel(v, k)),
        "QuaThoiGianLaiXeLienTuc": "Có" if cont > 4 * 3600 else "Không", "ThoiGianLaiXeLienTuc": hm(cont),
        "ThoiGianLaiXeTrongNgay": hm(total), "QuangDuongDiTrongNgay": km(k),
        "TrangThaiGPS": "Mất tín hiệu" if not p or p["L"] else "Tốt",
        "TrangThaiKetNoiServer": "Mất kết nối" if not p or p["L"] else "Đang kết nối",
        "SoLanDungDo": "%d lần" % stops(td), "TocDoToiDa": "%d km/h" % max([x["v"] for x in td] or [0]),
        "TrangThaiXe": state_text(v, p), "PayDate": dday(v["PayDate"]), "ExpireDate": dday(v["ExpireDate"]),
        "IconURL": "%s/images/car%d_%d.png" % (host, v["IconIdx"], 1 if p and moving(p) else 0),
        "relay": v["relay"], "find_alarm_car": v["find_alarm_car"], "CameraND10": v["CameraND10"],
        "isRunning": 1 if p and moving(p) else 0, "vehiclelock": v["vehiclelock"]})
    return rec


def VehicleLock(q, u, host):
    v, lock = own(u, q.get("vehid", "0")), q.get("lock", "")
    if v is None or lock not in ("0", "1"):
        return {"result": "FAIL"}
    v["vehiclelock"] = int(lock)
    return {"result": "OK"}


def LastPosition(q, u, host):
    v = own(u, q.get("vehid", "0"))
    p = last(v) if v else None
    return {"ok": "FAIL" if v is None else "OK" if p else "NODATA", "lat": p["lat"] if p else 0, "lng": p["lng"] if p else 0}


def Review(q, u, host):
    v = own(u, q.get("vehid", "0"))
    # a no-data answer is still a point record: the app reads every field before it looks at NoData
    blank = {"datetime": "", "latitude": 0, "longitude": 0, "velocity": 0, "angle": 0, "runmile": "", "type": 0,
             "Engine": "", "Air": ""}
    if v is None:
        return [dict(blank, **nodata("Bạn không có quyền xem xe này", 0)[0])]
    ps = pts(v, *rng(q))
    if not ps:
        return [dict(blank, **nodata("Không có dữ liệu trong khoảng thời gian này")[0])]
    stop_for, i = {}, 0
    while i < len(ps):                      # duration of each run of stop points, until the vehicle moves on
        if ps[i]["v"] == 0 and not ps[i]["L"]:
            j = i
            while j + 1 < len(ps) and ps[j + 1]["v"] == 0 and not ps[j + 1]["L"]:
                j += 1
            end = ps[j + 1]["t"] if j + 1 < len(ps) else ps[j]["t"]
            for k in range(i, j + 1):
                stop_for[k] = int((end - ps[i]["t"]).total_seconds())
            i = j + 1
        else:
            i += 1
    out, run = [], 0.0
    for i, p in enumerate(ps):
        run += seg(ps[i - 1], p) if i else 0
        if p["L"]:
            gap = int((ps[i + 1]["t"] - p["t"]).total_seconds()) if i + 1 < len(ps) else 0
            typ, st = 2, "Mất tín hiệu" + (" %d phút" % (gap // 60) if gap else "")
        elif p["v"] == 0:
            typ, st = 1, "Dừng đỗ " + hm(stop_for[i])
        else:
            typ, st = 0, "Đang chạy %d km/h" % p["v"]
        out.append({"datetime": dmy(p["t"]), "latitude": p["lat"], "longitude": p["lng"], "velocity": p["v"],
                    "angle": p["a"], "runmile": km(run), "type": typ, "status": st, "Engine": onoff(p["E"]),
                    "Air": onoff(p["A"]), "ResultAccess": 1, "NoData": 0, "Auth": "OK"})
    out.append(dict(out[-1]))               # closing record: the app draws all but the last and reads totals from it
    return out


def ThongKeHanhTrinh(q, u, host):
    v = own(u, q.get("vehid", "0"))
    if v is None:
        return nodata("Bạn không có quyền xem xe này", 0)
    ts = trips(pts(v, *rng(q)))
    if not ts:
        return nodata("Không có hành trình trong khoảng thời gian này")
    out = [{"date": a["t"].strftime("%d/%m/%Y"), "fromdatetime": a["t"].strftime("%H:%M:%S"),
            "todatetime": b["t"].strftime("%H:%M:%S"), "quangduong": km(k), "NLTH": litre(fuel(v, k))} for a, b, k in ts]
    k = sum(t[2] for t in ts)
    return out + [{"Tongkm": km(k), "TongNLTH": litre(fuel(v, k))}]


def ReportTotal(q, u, host):
    v = own(u, q.get("vehid", "0"))
    if v is None:
        return []
    days = {}
    for p in pts(v, *rng(q)):
        days.setdefault(p["t"].date(), []).append(p)
    out = []
    for d in sorted(days):
        ps = days[d]
        k = dist(ps)
        out.append({"date": d.strftime("%d/%m/%Y"), "fromdatetime": ps[0]["t"].strftime("%H:%M"),
                    "todatetime": ps[-1]["t"].strftime("%H:%M"), "quangduong": km(k), "nhienlieutieuhao": litre(fuel(v, k)),
                    "quatocdo": "%d lần" % count_runs(ps, lambda x: x["v"] > v["SpeedLimit"]),
                    "dungdo": "%d lần" % stops(ps), "dongmocua": "%d lần" % count_runs(ps, lambda x: x["D"]),
                    "battatmay": "%d lần" % flips(ps, "E"), "battatdieuhoa": "%d lần" % flips(ps, "A")})
    return out


def NotificationCenter(q, u, host):
    a, b = rng(q)
    ns = sorted((n for n in u["notifications"] if within(ptime(n["Time"]), a, b)), key=lambda n: n["Time"], reverse=True)
    if not ns:
        return nodata("Không có thông báo trong khoảng thời gian này")
    return [{"Id": n["Id"], "UserID": u["UserID"], "NotificationType": n["NotificationType"], "Title": n["Title"],
             "Body": n["Body"], "Content": "[%s] %s" % (dmy(ptime(n["Time"])), n["Body"]),
             # pushed successfully only to a device whose Firebase token the user's last login registered
             "Send_Successfully": 1 if S["firebase"].get(u["UserID"]) else 0, "CreateDate": dmy(ptime(n["Time"])), "Read": n["Read"],
             "Auth": "OK", "status": "", "ResultAccess": 1, "NoData": 0} for n in ns]


def SettingInfor(q, u, host):
    r = {"Auth": "OK"}
    r.update(("TB_" + k, u["settings"][k]) for k in SETTINGS)
    return r


def SettingSave(q, u, host):
    if any(q.get(k) not in ("0", "1") for k in SETTINGS):
        return {"Status": "FAIL"}
    u["settings"].update((k, int(q[k])) for k in SETTINGS)
    return {"Status": "OK"}


def UserInfor(q, u, host):
    r = {"ok": "OK"}
    r.update(u["profile"])
    return r


def UpdateUserInfor(q, u, host):
    keys = ["fullname", "email", "phone", "mst", "address", "plate"]
    if any(k not in q for k in keys):
        return {"OK": "FAIL"}
    u["profile"].update((k, q[k]) for k in keys)
    return {"OK": "OK"}


def ChangePassword(q, u, host):
    cur, new = q.get("passwordcur", ""), q.get("passwordnew", "")
    if sha(cur) != u["Password"] and cur != u["Password"]:
        return {"Status": 1, "Token": ""}
    if not new:
        return {"Status": 2, "Token": ""}
    u["Password"] = sha(new)
    S["tokens"][u["UserID"]] = tok = secrets.token_hex(16)
    return {"Status": 0, "Token": tok}


def Fence(q, u, host):
    out = []
    for f in u["fences"]:
        ll = f["points"] or [[f["Lat"], f["Lng"]]]
        lat, lng = (f["Lat"], f["Lng"]) if f["Type"] == 0 else (sum(p[0] for p in ll) / len(ll), sum(p[1] for p in ll) / len(ll))
        out.append({"FenceID": f["FenceID"], "UserID": u["UserID"], "Name": f["Name"], "Type": f["Type"],
                    "Lat": round(lat, 6), "Lng": round(lng, 6), "R": f["R"],
                    "List_LatLng": ";".join("%s,%s" % (p[0], p[1]) for p in ll), "Alert_In": f["Alert_In"],
                    "Alert_Out": f["Alert_Out"], "CreateDate": dmy(ptime(f["CreateDate"])), "Active": f["Active"]})
    return out


def FenceUpdate(q, u, host):
    f = next((f for f in u["fences"] if str(f["FenceID"]) == q.get("id")), None)
    if f is None or q.get("alertin") not in ("0", "1") or q.get("alertout") not in ("0", "1"):
        return {"Status": "FAIL"}
    f.update(Name=q.get("name", f["Name"]), Alert_In=int(q["alertin"]), Alert_Out=int(q["alertout"]))
    return {"Status": "OK"}


def FenceDelete(q, u, host):
    n = len(u["fences"])
    u["fences"] = [f for f in u["fences"] if str(f["FenceID"]) != q.get("id")]
    return {"Status": "OK" if len(u["fences"]) < n else "FAIL"}


def files_of(v):
    return [f for f in v["files"] if within(ptime(f["time"]))]


def RequestCommand(q, u, host):
    v, t = own(u, q.get("vehid", "0")), q.get("type", "")
    names = [n for n in q.get("filenames", "").split(",") if n]
    known = {f["name"] for f in files_of(v)} if v else set()
    msg = ("Không tìm thấy xe" if v is None else "Lệnh không hợp lệ" if t not in list("0123456")
           else "Xe không có camera" if t in "012" and not v["CameraND10"]
           else "Không tìm thấy file" if (t == "1" and not names) or (t == "2" and len(names) != 1)
           or any(n not in known for n in names)
           else "Xe không lắp rơ-le" if t in "34" and not v["relay"] else "")
    if msg:
        return {"Code": 0, "SerialNumber": 0, "TrackerID": v["TrackerID"] if v else "", "Url": "", "Msg": msg}
    S["serial"] += 1
    n = S["serial"]
    url = "%s/video/%d.mp4" % (host, n) if t == "1" else ""
    S["cmds"][n] = dict(uid=u["UserID"], veh=v, type=int(t), names=names, polls=0, url=url, done=False)
    return {"Code": 1, "SerialNumber": n, "TrackerID": v["TrackerID"], "Url": url, "Msg": ""}


def apply_command(n, c):
    v, t = c["veh"], c["type"]
    if t == 0:
        S["listed"].add(v["TrackerID"])
    elif t == 1:
        S["videos"][n] = (v["TrackerID"], c["names"])
    elif t == 2:
        f = next(f for f in v["files"] if f["name"] == c["names"][0])
        S["files"][f["name"]] = MP4_HEAD + ("%s camera %d %s" % (v["TrackerID"], f["camid"], f["time"])).encode()
    elif t in (3, 4):
        v["relay"] = 2 if t == 3 else 1
    else:
        v["find_alarm_car"] = 1 if t == 5 else 0
    c["done"] = True


def CheckCommandStatus(q, u, host):
    s = q.get("serialnumber", "")
    c = S["cmds"].get(int(s)) if s.isdigit() else None
    if c is None or c["veh"]["TrackerID"] != q.get("trackerid"):
        return {"Status": 2, "Result": "Không tìm thấy lệnh", "Url": ""}
    if c["uid"] != u["UserID"]:
        return {"Status": 0, "Result": "Lệnh không thuộc tài khoản này", "Url": ""}
    st = (1, 3, 4)[min(c["polls"], 2)]
    c["polls"] += 1
    if st == 4 and not c["done"]:
        apply_command(int(s), c)
    url = c["url"] if c["type"] == 1 else "%s/files/%s" % (host, quote(c["names"][0])) if c["type"] == 2 and st == 4 else ""
    return {"Status": st, "Result": {1: "Đã gửi lệnh tới thiết bị", 3: "Thiết bị đang thực hiện lệnh", 4: "Hoàn thành"}[st],
            "Url": url}


def GetFileList(q, u, host):
    v = own_tracker(u, q.get("trackerid"))
    msg = ("Không tìm thấy xe" if v is None else "Xe không có camera" if not v["CameraND10"]
           else "Chưa lấy danh sách file từ thiết bị" if v["TrackerID"] not in S["listed"] else "")
    if msg:
        return [{"Msg": msg}]
    a, b = rng(q)
    fs = sorted((f for f in files_of(v) if within(ptime(f["time"]), a, b)), key=lambda f: (f["time"], f["camid"]))
    return [{"Msg": "", "TrackerID": v["TrackerID"], "Filename": f["name"], "CamID": f["camid"], "Time": dmy(ptime(f["time"])),
             "Filename_display": "Camera %d - %s" % (f["camid"], dmy(ptime(f["time"])))} for f in fs]


def GetImage(q, u, host):
    v = own(u, q.get("vehid", "0"))
    if v is None or not v["CameraND10"]:
        return [{"msg": "Không tìm thấy xe" if v is None else "Xe không có camera"}]
    a, b = rng(q)
    im = sorted((i for i in v["images"] if within(ptime(i["time"]), a, b)), key=lambda i: (i["time"], i["camid"]))
    if not im:
        return [{"msg": "Không có hình ảnh trong khoảng thời gian này"}]
    return [{"msg": "", "time": dmy(ptime(i["time"])), "url": "%s/images/%s.png" % (host, quote(i["image"])),
             "camid": i["camid"], "lat": i["lat"], "lng": i["lng"]} for i in im]


def CloseRTMP(q, u, host):
    v = own_tracker(u, q.get("trackerid"))
    if v is None:
        return {"Status": "FAIL"}
    for n in [n for n, (tid, _) in S["videos"].items() if tid == v["TrackerID"]]:
        del S["videos"][n]
    return {"Status": "OK"}


OPEN = ["Login", "SupportInfo", "AppVersion", "Reset", "Delay"]
API = {n: globals()[n] for n in OPEN + [
    "OnlineTracking", "VehicleExpire", "TrackingDetail", "VehicleLock", "LastPosition", "Review", "ThongKeHanhTrinh",
    "ReportTotal", "NotificationCenter", "SettingInfor", "SettingSave", "UserInfor", "UpdateUserInfor",
    "ChangePassword", "Fence", "FenceUpdate", "FenceDelete", "RequestCommand", "CheckCommandStatus", "GetFileList",
    "GetImage", "CloseRTMP"]}


# ---------------------------------------------------------------- Directions
def directions(q):
    try:
        o, d = (tuple(float(x) for x in q[k].split(",")) for k in ("origin", "destination"))
        assert len(o) == 2 and len(d) == 2
    except (KeyError, ValueError, AssertionError):
        return {"status": "INVALID_REQUEST", "routes": []}
    corner = (o[0], d[1])                   # an L-shaped route: along the parallel, then along the meridian
    legs = [(a, b) for a, b in ((o, corner), (corner, d)) if a != b] or [(o, d)]
    loc = lambda p: {"lat": p[0], "lng": p[1]}
    steps, allpts, tm, tsec = [], [o], 0, 0
    for a, b in legs:
        line = [(a[0] + (b[0] - a[0]) * i / 4.0, a[1] + (b[1] - a[1]) * i / 4.0) for i in range(5)]
        m = int(round(hav(a, b) * 1000))
        sec = int(round(m / (30 / 3.6)))      # 30 km/h in town
        tm, tsec = tm + m, tsec + sec
        allpts += line[1:]
        steps.append({"distance": dtext(m), "duration": ttext(sec), "start_location": loc(a), "end_location": loc(b),
                      "polyline": {"points": encode_polyline(line)}, "travel_mode": "DRIVING"})
    leg = {"distance": dtext(tm), "duration": ttext(tsec), "start_location": loc(o), "end_location": loc(d),
           "start_address": "%s,%s" % o, "end_address": "%s,%s" % d, "steps": steps}
    return {"status": "OK", "geocoded_waypoints": [],
            "routes": [{"summary": "", "legs": [leg], "overview_polyline": {"points": encode_polyline(allpts)}}]}


def dtext(m):
    return {"text": "%.1f km" % (m / 1000.0) if m >= 1000 else "%d m" % m, "value": m}


def ttext(s):
    mins = max(1, int(round(s / 60.0)))
    return {"text": "%d min%s" % (mins, "" if mins == 1 else "s"), "value": s}


# ---------------------------------------------------------------- HTTP
def js(obj, code=200):
    return code, "application/json; charset=utf-8", json.dumps(obj, ensure_ascii=False).encode("utf-8")


def route(path, q, host):
    if path == "/maps/api/directions/json":
        return js(directions(q))
    if path.startswith("/images/") and path.endswith(".png"):
        name = unquote(path[8:-4])
        cam = next((i["camid"] for v in S["d"]["vehicles"] for i in v["images"] if i["image"] == name), 0)
        return 200, "image/png", png(160, 120, {1: (30, 120, 200), 2: (200, 90, 40)}.get(cam, (128, 128, 128)))
    if path.startswith("/video/") and path.endswith(".mp4"):
        n = path[7:-4]
        vid = S["videos"].get(int(n)) if n.isdigit() else None
        return (200, "video/mp4", MP4_HEAD + ",".join(vid[1]).encode()) if vid else js({"Status": "FAIL"}, 404)
    if path.startswith("/files/"):
        data = S["files"].get(unquote(path[7:]))
        return (200, "application/octet-stream", data) if data else js({"Status": "FAIL"}, 404)
    name = path[5:] if path.startswith("/api/") else ""
    if name not in API:
        return js({"Status": "FAIL"}, 404)
    user = None
    if name not in OPEN:
        uid = q.get("userid", "")
        user = S["users"].get(int(uid)) if uid.isdigit() else None
        if user is None or not q.get("token") or S["tokens"].get(user["UserID"]) != q.get("token"):
            return js({"Status": "FAIL"}, 401)
    try:
        return js(API[name](q, user, host))
    except (ValueError, KeyError, TypeError, AttributeError):
        return js({"Status": "FAIL"}, 400)


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.answer(True)

    def do_HEAD(self):
        self.answer(False)

    def answer(self, body):
        u = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        host = "http://" + (self.headers.get("Host") or "127.0.0.1:%d" % ARGS.port)
        held, sec = S.get("delay", ("", 0))
        if sec and u.path.startswith("/api/") and (u.path[5:] == held or not held and u.path[5:] not in OPEN):
            time.sleep(sec)
        with LOCK:
            code, ctype, data = route(u.path, q, host)
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if body:
            self.wfile.write(data)

    def log_message(self, fmt, *args):
        if ARGS.verbose:
            BaseHTTPRequestHandler.log_message(self, fmt, *args)


def main():
    global ARGS
    ap = argparse.ArgumentParser(description="Stand-in tracking + Directions web service")
    ap.add_argument("--port", type=int, default=18080)
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    ap.add_argument("--verbose", action="store_true")
    ap.add_argument("--now", type=lambda s: datetime.strptime(s, "%Y-%m-%d %H:%M:%S"),
                    help='fixed present moment "yyyy-MM-dd HH:mm:ss" (default: the machine\'s clock)')
    ARGS = ap.parse_args()
    load()
    srv = ThreadingHTTPServer(("127.0.0.1", ARGS.port), Handler)
    srv.daemon_threads = True
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
