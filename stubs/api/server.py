#!/usr/bin/env python3
"""Stand-in for the company's API server, which can't be had: a small working server on 127.0.0.1.

It serves what AppManager and NetworkManager call (api/login/, api/logout/, api/get_update/,
api/osd/osd_data/, api/photo/ and __file__/channel_logo/CODE.jpg) from seed.json beside it, with
osd dates counted from today. Passwords are checked with the same keyed encoding as the BZNetwork
replacement (HMAC-SHA256 in hex). Uploaded answers are kept in DATA/osd_data.json, photos in
DATA/photos/.

Usage: server.py [--port N] [--data DIR]   (port 0 picks a free one; the first line printed is the
address the app's NetworkManager.NETWORK_HOST takes)
"""
import argparse
import datetime
import email.parser
import hashlib
import hmac
import json
import os
import secrets
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
OSD_DATA_KEY = ("filename", "client_id", "channel_code", "store_code", "user_id", "start_date",
                "end_date", "question_column")


def encode(text, key):
    return hmac.new(key.encode(), text.encode(), hashlib.sha256).hexdigest()


class Api:
    def __init__(self, seed, data_dir):
        self.client_key = seed["client_secret_key"]
        self.server_key = seed["server_secret_key"]
        self.data_dir = data_dir
        self.tokens = {}
        os.makedirs(os.path.join(data_dir, "photos"), exist_ok=True)
        self.answers_path = os.path.join(data_dir, "osd_data.json")
        self.answers = json.load(open(self.answers_path)) if os.path.exists(self.answers_path) else []
        self.tables = self.load(seed)

    def load(self, seed):
        """The seed's rows as the app's tables, stamped with the time the server loaded them."""
        now = datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S")
        today = datetime.date.today()
        stamp = {"visible": 1, "creation_time": now, "last_update_time": now}
        tables = {name: [dict(stamp, **row) for row in seed[name]]
                  for name in ("client", "channel", "area", "store", "osd_question", "osd_reason")}
        tables["user"] = [dict(stamp, **row) for row in seed["user"]]
        dates = {}
        tables["osd"] = []
        for run in seed["osd"]:
            start, end = (str(today + datetime.timedelta(days=d)) for d in run["days"])
            dates[(run["filename"], run["client_id"])] = (start, end)
            for channel_code, store_code in run["stores"]:
                row = {k: run[k] for k in ("filename", "client_id", "task_name", "user_id")}
                row.update(stamp, channel_code=channel_code, store_code=store_code,
                           start_date=start, end_date=end)
                tables["osd"].append(row)
        for question in tables["osd_question"]:
            question["start_date"], question["end_date"] = dates[(question["filename"], question["client_id"])]
        return tables

    def user_row(self, user):
        """A user as the app stores it: the password only in its server-keyed encoding."""
        return dict(user, password=encode(user["password"], self.server_key))

    def login(self, form, query):
        for user in self.tables["user"]:
            if user["email"] == form.get("email") and \
                    encode(user["password"], self.client_key) == form.get("password"):
                token = secrets.token_hex(16)
                self.tokens[token] = user["user_id"]
                return {"status": 0, "response": {"user": dict(self.user_row(user), access_token=token)}}
        return {"status": 1, "message": "Wrong email or password"}

    def logout(self, form, query):
        self.tokens.pop(form.get("token"), None)
        return {"status": 0}

    def get_update(self, form, query):
        token = query.get("token")
        if token is not None and token not in self.tokens:
            return {"status": 403, "message": "Unknown token"}
        since = query.get("last_update_time", "")
        response = {}
        for name, rows in self.tables.items():
            changed = [row for row in rows if row["last_update_time"] > since]
            response[name] = [self.user_row(row) for row in changed] if name == "user" else changed
        return {"status": 0, "response": response}

    def osd_data(self, form, query):
        form = {k: v for k, v in form.items() if k != "token"}
        key = [form.get(k) for k in OSD_DATA_KEY]
        self.answers = [a for a in self.answers if [a.get(k) for k in OSD_DATA_KEY] != key]
        self.answers.append(form)
        with open(self.answers_path, "w") as out:
            json.dump(self.answers, out, indent=1)
        return {"status": 0}

    def photo(self, form, query):
        photo = form.pop("photo", None)
        if not isinstance(photo, bytes):
            return {"status": 2, "message": "No photo"}
        name = os.path.basename(form.get("photo_name", ""))
        if not name:
            return {"status": 2, "message": "No photo name"}
        with open(os.path.join(self.data_dir, "photos", name), "wb") as out:
            out.write(photo)
        return {"status": 0}

    ROUTES = {"login": login, "logout": logout, "get_update": get_update,
              "osd/osd_data": osd_data, "photo": photo}
    WITH_TOKEN = ("osd/osd_data", "photo")


def parse_form(content_type, body):
    """Form fields of a urlencoded or multipart body; a multipart file part's value is its bytes."""
    if content_type.startswith("multipart/form-data"):
        message = email.parser.BytesParser().parsebytes(
            b"Content-Type: " + content_type.encode() + b"\r\n\r\n" + body)
        form = {}
        for part in message.get_payload():
            name = part.get_param("name", header="content-disposition")
            value = part.get_payload(decode=True)
            form[name] = value if part.get_filename() else value.decode()
        return form
    return {k: v[0] for k, v in parse_qs(body.decode(), keep_blank_values=True).items()}


def handler_for(api):
    class Handler(BaseHTTPRequestHandler):
        def answer(self, code, body, content_type="application/json"):
            self.send_response(code)
            self.send_header("Content-Type", content_type)
            self.send_header("Content-Length", str(len(body)))
            self.end_headers()
            self.wfile.write(body)

        def route(self, form):
            url = urlparse(self.path)
            query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
            path = url.path.strip("/")
            if path.startswith("__file__/channel_logo/"):
                logo = os.path.join(HERE, "channel_logo", os.path.basename(path))
                if os.path.isfile(logo):
                    return self.answer(200, open(logo, "rb").read(), "image/jpeg")
                return self.answer(404, b"{}")
            name = path[len("api/"):] if path.startswith("api/") else None
            if name not in Api.ROUTES:
                return self.answer(404, b'{"status":404}')
            if name in Api.WITH_TOKEN and form.get("token") not in api.tokens:
                result = {"status": 403, "message": "Unknown token"}
            else:
                result = Api.ROUTES[name](api, form, query)
            self.answer(200, json.dumps(result).encode())

        def do_GET(self):
            self.route({})

        def do_POST(self):
            length = int(self.headers.get("Content-Length", 0))
            self.route(parse_form(self.headers.get("Content-Type", ""), self.rfile.read(length)))

        def log_message(self, fmt, *args):
            print("api: " + fmt % args, flush=True)

    return Handler


def main():
    parser = argparse.ArgumentParser(description="API server stand-in for the Merchandiser app")
    parser.add_argument("--port", type=int, default=8765)
    parser.add_argument("--data", default=os.path.join(HERE, "data"))
    parser.add_argument("--seed", default=os.path.join(HERE, "seed.json"))
    args = parser.parse_args()
    api = Api(json.load(open(args.seed)), args.data)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), handler_for(api))
    print("http://127.0.0.1:%d/" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
