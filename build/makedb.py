#!/usr/bin/env python3
"""Builds the asset databases that SplashActivity copies from their SQL sources.

makedb.py SRC_DIR OUT_DIR: each SRC_DIR/NAME.sql becomes the SQLite file NAME, written to OUT_DIR either whole or,
where DBCopy joins numbered pieces, cut into the pieces NAME.101, NAME.102, ... that it joins in order.
"""
import os, sqlite3, sys

PIECES = {'kone_db.db': (101, 118), 'kone_movie.db': (101, 102), 'ycMovie_db.db': (101, 102)}

src, out = sys.argv[1], sys.argv[2]
os.makedirs(out, exist_ok=True)
for sql in sorted(f for f in os.listdir(src) if f.endswith('.sql')):
    name = sql[:-4]
    tmp = os.path.join(out, name + '.tmp')
    if os.path.exists(tmp):
        os.remove(tmp)
    db = sqlite3.connect(tmp)
    with open(os.path.join(src, sql), encoding='utf-8') as f:
        db.executescript(f.read())
    db.commit()
    db.close()
    data = open(tmp, 'rb').read()
    os.remove(tmp)
    if name not in PIECES:
        open(os.path.join(out, name), 'wb').write(data)
        continue
    first, last = PIECES[name]
    count = last - first + 1
    size = -(-len(data) // count)
    for i in range(count):
        open(os.path.join(out, '%s.%d' % (name, first + i)), 'wb').write(data[i * size:(i + 1) * size])
