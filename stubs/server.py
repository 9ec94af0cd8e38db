#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had here: a small HTTP server (Python standard
library) that answers every ApiService call by filtering data.json beside it. Phones register in
memory; the activation code that a real server would send by SMS is printed here. Purchases are
never recorded: the bought list is always empty (unpaid).
Run from anywhere: python3 stubs/server.py [port]  (default 8080, ApiClient's default)."""
import datetime
import json
import os
import random
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
    DATA = json.load(f)
USERS = {user['phone']: user for user in DATA['users']}


def login(q):
    phone = q['phone']
    user = USERS.setdefault(phone, {'phone': phone, 'mac': 1000 + len(USERS), 'agent': '', 'agent_name': ''})
    code = str(random.randint(10000, 99999))
    print(f'SMS to {phone}: activation code {code}', flush=True)
    return {'code': code, 'phone': phone, 'mac': user['mac']}


def sub(q):
    end = USERS.get(q.get('phone'), {}).get('sub_end')
    if not end:
        return {'sub': 'free'}
    return {'sub': str((datetime.date.fromisoformat(end) - datetime.date.today()).days)}


def agent(q):
    user = USERS.get(q.get('phone'), {})
    return {'agent': user.get('agent', ''), 'name': user.get('agent_name', '')}


ROUTES = {
    'companies': lambda q: [{'name': name} for name in DATA['companies']],
    'cars': lambda q: [{'name': c['name']} for c in DATA['cars'] if c['company'] == q.get('company')],
    'car_pic': lambda q: [{'url': c['pic']} for c in DATA['cars'] if c['name'] == q.get('car')],
    'products': lambda q: [p for p in DATA['products'] if p['car'] == q.get('car') and p['field'] == q.get('field')],
    'detail_product': lambda q: [p for p in DATA['products'] if p['code'] == q.get('code')],
    'maps': lambda q: [dict(m) for m in DATA['maps'] if m['code'] == q.get('code')],
    'pic': lambda q: [{'url': m['url']} for m in DATA['maps'] if m['id'] == q.get('id')],
    'bought': lambda q: [],
    'messages': lambda q: DATA['messages'],
    'login': login,
    'sub': sub,
    'agent': agent,
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        name = url.path.strip('/')
        if name.startswith('files/'):
            return self.send_file(os.path.join(HERE, 'files', os.path.basename(name)))
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        try:
            reply = ROUTES[name](query)
        except KeyError:
            return self.send_error(404 if name not in ROUTES else 400)
        # Stored file paths become full URLs on this server (in the reply's own copies).
        for item in reply if isinstance(reply, list) else [reply]:
            if item.get('url', '').startswith('/'):
                item['url'] = 'http://' + self.headers['Host'] + item['url']
        self.send(json.dumps(reply, ensure_ascii=False).encode(), 'application/json; charset=utf-8')

    def send_file(self, path):
        if not os.path.isfile(path):
            return self.send_error(404)
        with open(path, 'rb') as f:
            self.send(f.read(), 'application/octet-stream')

    def send(self, body, kind):
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f'stand-in server on http://127.0.0.1:{port}/', flush=True)
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
