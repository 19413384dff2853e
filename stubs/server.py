#!/usr/bin/env python3
"""Stand-in for the company's server (the bajar.php / c.php / ped.php / cli.php / cobros_app.php /
inv.php scripts and the cruc RUC lookup) that the app calls under par_emp.url_web. It was written
for this project from the calls the app makes (see shared/SERVER.md), for local runs and tests; it
is not the real server. Python 3 standard library only.

Start:  python3 stubs/server.py --port N [--producto 0|1|2] [--db FILE]
  --port 0 picks a free port; the port listened on is the first line printed on stdout.
  --producto sets par_emp.id_producto (0 clients and orders, 1 tareos, 2 inventory counts).
  --db keeps the server's data in FILE (seeded when new); by default it lives in memory.
It listens on 127.0.0.1 only. Every reply is computed from its own SQLite data, and what is
posted to it is kept there. The base path does not matter: calls are routed on the last path
segment, so http://127.0.0.1:N/ and http://127.0.0.1:N/appmovil/demo/ both work.
"""
import argparse
import base64
import datetime
import json
import sqlite3
import struct
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

EMP = '20601234561'  # ruc_emp of the seed company

SCHEMA = """
CREATE TABLE IF NOT EXISTS par_emp (ruc_emp, nom_emp, mon_ped, por_tigv, clc_tot, can_dec, pre_dec,
    id_producto, temp_char1);
CREATE TABLE IF NOT EXISTS moneda (ruc_emp, cod_moneda, des_moneda, abr_moneda, tip_item, activo);
CREATE TABLE IF NOT EXISTS forma_pago (ruc_emp, cod_fpa, des_fpa, abr_fpa, activo, dias);
CREATE TABLE IF NOT EXISTS tipo_doc (ruc_emp, cod_tipo, des_tipo, abr_tipo, activo);
CREATE TABLE IF NOT EXISTS list_prec (ruc_emp, cod_list, des_list, abr_list, activo);
CREATE TABLE IF NOT EXISTS vendedor (ruc_emp, cod_ven, des_ven, activo, swt_usr, cod_usr);
CREATE TABLE IF NOT EXISTS usuario (usuario PRIMARY KEY, clave, nombre, activo, email, tipo, co_sucu);
CREATE TABLE IF NOT EXISTS t_usuari (ruc_emp, cdg_usr, cdg_opc, prm_cor);
CREATE TABLE IF NOT EXISTS x_usuari (cdg_usr, num_cor, swt_cor);
CREATE TABLE IF NOT EXISTS almacen (ruc_emp, cod_alm, des_alm, activo, cod_loc);
CREATE TABLE IF NOT EXISTS m_respon (ruc_emp, cod_res, des_res, activo);
CREATE TABLE IF NOT EXISTS descuentos (ruc_emp, cod_desc, des_desc, activo, val_desc);
CREATE TABLE IF NOT EXISTS m_emple (ruc_emp, CDG_EMP, DES_EMP, PAS_EMP, SWT_EMP);
CREATE TABLE IF NOT EXISTS m_ccosto (ruc_emp, CDG_CCT, DES_CCT, CDG_TCCT, SWT_CCT);
CREATE TABLE IF NOT EXISTS m_partida (ruc_emp, cdg_part, des_part, cdg_pres, swt_part);
CREATE TABLE IF NOT EXISTS m_actividad (ruc_emp, cdg_act, des_act, swt_act);
CREATE TABLE IF NOT EXISTS lin_art (ruc_emp, co_lin, lin_des, activo);
CREATE TABLE IF NOT EXISTS art (ruc_emp, co_art PRIMARY KEY, art_des, prec_vta1, co_lin, activo, ref,
    uni_venta, swt_igv);
CREATE TABLE IF NOT EXISTS art_prec (ruc_emp, cod_list, co_art, val_sol, pre_sol, min_sol, max_sol,
    val_dol, pre_dol, min_dol, max_dol, cdg_dct1, ini_dct1, fin_dct1, por_dct1, cdg_dct2, ini_dct2,
    fin_dct2, por_dct2, cdg_dct3, ini_dct3, fin_dct3, por_dct3);
CREATE TABLE IF NOT EXISTS stock_art (ruc_emp, co_art, co_alma, stock_act);
CREATE TABLE IF NOT EXISTS b_produc (ruc_emp, CDG_PROD, CDG_BAR);
CREATE TABLE IF NOT EXISTS art_foto (ruc_emp, co_art, foto);
CREATE TABLE IF NOT EXISTS clientes (ruc_emp, co_cli PRIMARY KEY, cli_des, rif, co_ven, email, tel_cli,
    rep_cli, dir_cli, cdg_lprc, departa, provincia, distrito, activo, mont_cre, dias_cred);
CREATE TABLE IF NOT EXISTS docum_cc (ruc_emp, tipo_doc, nro_doc, co_cli, fec_emis, fec_venc, co_ven,
    neto, saldo, cdg_mon, tipodocu, tip_item);
CREATE TABLE IF NOT EXISTS padron (ruc PRIMARY KEY, razon, direccion);
CREATE TABLE IF NOT EXISTS correlativo (serie PRIMARY KEY, ultimo INTEGER);
CREATE TABLE IF NOT EXISTS recibido (id INTEGER PRIMARY KEY, script, fecha, cuerpo);
CREATE TABLE IF NOT EXISTS pedido (nro INTEGER PRIMARY KEY, script, id_ped, co_cli, co_ven, cod_usr,
    fec_emis, tip_doc, cdg_tdoc, cdg_cpag, ped_orig, por_tdct, tot_bruto, iva, tot_neto, comentarios,
    serie, factura, fecha);
CREATE TABLE IF NOT EXISTS reng_pedido (nro, co_art, total_art, prec_vta, reng_neto, dct_pprd, dct_fic);
CREATE TABLE IF NOT EXISTS cobro (nro INTEGER PRIMARY KEY, cob_num, fec_cob, co_cli, co_ven, monto, fecha);
CREATE TABLE IF NOT EXISTS reng_cobro (nro, tp_doc_cob, doc_num, nro_comp, neto, tipo_orig, nro_orig);
CREATE TABLE IF NOT EXISTS inventario (num_inv PRIMARY KEY, id_inv, cdg_loc, fec_inv, cdg_area, fecha);
CREATE TABLE IF NOT EXISTS reng_inventario (num_inv, cdg_prod, inv_act);
"""


def ruc(base):
    """Completes a 10-digit base with the SUNAT check digit."""
    s = sum(int(d) * w for d, w in zip(base, (5, 4, 3, 2, 7, 6, 5, 4, 3, 2)))
    return base + str((11 - s % 11) % 10)


def ean13(base):
    s = sum(int(d) * (3 if i % 2 else 1) for i, d in enumerate(base))
    return base + str((10 - s % 10) % 10)


def png(rgb, size=16):
    """A solid-colour PNG, Base64 encoded on one line."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))
    raw = (b'\x00' + bytes(rgb) * size) * size
    body = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))
    return base64.b64encode(body).decode('ascii')


def seed(db):
    day = datetime.date.today()
    d = lambda n: (day + datetime.timedelta(days=n)).isoformat()
    ins = lambda t, rows: db.executemany(
        'INSERT INTO %s VALUES (%s)' % (t, ','.join('?' * len(rows[0]))), rows)
    ins('par_emp', [(EMP, 'DISTRIBUIDORA LOS ANDES S.A.C.', 'SOL', 18, 1, 2, 2, 0, '999888777')])
    ins('moneda', [(EMP, 'SOL', 'SOLES', 'S/', 'N', 1), (EMP, 'USD', 'DOLARES AMERICANOS', 'US$', 'E', 1)])
    ins('forma_pago', [(EMP, 'CONT', 'CONTADO', 'CON', 1, 0), (EMP, 'C15', 'CREDITO 15 DIAS', 'C15', 1, 15),
                       (EMP, 'C30', 'CREDITO 30 DIAS', 'C30', 1, 30), (EMP, 'C60', 'CREDITO 60 DIAS', 'C60', 0, 60)])
    ins('tipo_doc', [(EMP, 'F001', 'FACTURA F001', 'F', 1), (EMP, 'B001', 'BOLETA B001', 'B', 1),
                     (EMP, 'F002', 'FACTURA F002 (BAJA)', 'F', 0)])
    ins('list_prec', [(EMP, '01', 'LISTA MAYORISTA', 'MAY', 1), (EMP, '02', 'LISTA MINORISTA', 'MIN', 1)])
    ins('vendedor', [(EMP, 'V01', 'JUAN PEREZ - ZONA NORTE', 1, 1, 'JPEREZ'),
                     (EMP, 'V02', 'MARIA LOPEZ - ZONA SUR', 1, 1, 'MLOPEZ')])
    ins('usuario', [('JPEREZ', '1234', 'JUAN PEREZ', 1, 'jperez@correo.example', 'V', '01'),
                    ('MLOPEZ', '5678', 'MARIA LOPEZ', 1, 'mlopez@correo.example', 'V', '01'),
                    ('RCASTRO', '0000', 'ROBERTO CASTRO', 0, '', 'V', '01')])
    # t_usuari: CLI 2 may send clients, 1 may only look at them. x_usuari: 1 grants the option.
    ins('t_usuari', [(EMP, 'JPEREZ', 'CLI', 2), (EMP, 'MLOPEZ', 'CLI', 1)])
    ins('x_usuari', [('JPEREZ', c, 1) for c in ('011', '012', '020', '025', '026', '027', '028')]
        + [('MLOPEZ', '020', 0), ('MLOPEZ', '026', 1), ('MLOPEZ', '074', 1)])
    ins('almacen', [(EMP, 'A01', 'ALMACEN PRINCIPAL', 1, 'L01'), (EMP, 'A02', 'ALMACEN TIENDA', 1, 'L01')])
    ins('m_respon', [(EMP, 'R01', 'CARLOS RAMOS', 1), (EMP, 'R02', 'LUCIA TORRES', 1)])
    ins('descuentos', [(EMP, 'D05', 'DESCUENTO 5%', 1, 5), (EMP, 'D10', 'DESCUENTO 10%', 1, 10),
                       (EMP, 'D15', 'DESCUENTO 15%', 1, 15)])
    ins('m_emple', [(EMP, 'E001', 'ALVAREZ RUIZ PEDRO', '41234567', 1), (EMP, 'E002', 'BENITES SOTO ANA', '42345678', 1),
                    (EMP, 'E003', 'CHAVEZ DIAZ LUIS', '43456789', 0)])
    ins('m_ccosto', [(EMP, 'CC01', 'PRODUCCION', 'P', 1), (EMP, 'CC02', 'MANTENIMIENTO', 'M', 1)])
    ins('m_partida', [(EMP, 'P101', 'SIEMBRA', 'CC01', 1), (EMP, 'P102', 'COSECHA', 'CC01', 1),
                      (EMP, 'P201', 'REPARACIONES', 'CC02', 1)])
    ins('m_actividad', [(EMP, 'AC1', 'CAMPO', 1), (EMP, 'AC2', 'TALLER', 1)])
    ins('lin_art', [(EMP, 'L01', 'BEBIDAS', 1), (EMP, 'L02', 'ABARROTES', 1), (EMP, 'L03', 'LIMPIEZA', 1)])
    # co_art, art_des, line, active, unit, IGV, list 01 price, stock A01, stock A02, photo colour
    arts = [('A001', 'AGUA MINERAL 625ML X 15', 'L01', 1, 'PAQ', 1, 18.5, 120, 30, (30, 144, 255)),
            ('A002', 'GASEOSA COLA 500ML X 12', 'L01', 1, 'PAQ', 1, 24.0, 80, 12, (200, 30, 30)),
            ('A003', 'ARROZ EXTRA 5KG', 'L02', 1, 'BOL', 0, 21.9, 200, 40, None),
            ('A004', "ACEITE VEGETAL 1L 'PREMIUM'", 'L02', 1, 'BOT', 1, 9.8, 150, 0, (240, 200, 20)),
            ('A005', 'DETERGENTE 2KG', 'L03', 1, 'BOL', 1, 15.4, 0, 25, None),
            ('A006', 'LEJIA 1L', 'L03', 0, 'BOT', 1, 4.2, 10, 0, None)]
    for n, (co, des, lin, act, uni, igv, pre, s1, s2, color) in enumerate(arts, 1):
        ins('art', [(EMP, co, des, pre, lin, act, 'ALT-' + co, uni, igv)])
        for lst, factor in (('01', 1.0), ('02', 1.1)):
            p = round(pre * factor, 2)
            v = round(p / 1.18, 2) if igv else p
            ins('art_prec', [(EMP, lst, co, v, p, round(p * 0.9, 2), round(p * 1.2, 2), round(v / 3.75, 2),
                              round(p / 3.75, 2), round(p * 0.9 / 3.75, 2), round(p * 1.2 / 3.75, 2),
                              'D05', 10, 49, 5, 'D10', 50, 99, 10, 'D15', 100, 99999, 15)])
        ins('stock_art', [(EMP, co, 'A01', s1), (EMP, co, 'A02', s2)])
        ins('b_produc', [(EMP, co, ean13('775000100%03d' % n))])
        if color:
            ins('art_foto', [(EMP, co, png(color))])
    ins('b_produc', [(EMP, 'A001', ean13('775000199001'))])  # a second barcode for A001
    c = [(ruc('2051234567'), 'BODEGA SAN MARTIN S.A.C.', 'AV. LOS OLIVOS 123, SAN MARTIN DE PORRES'),
         (ruc('2058765432'), 'MINIMARKET LA ESQUINA E.I.R.L.', 'JR. LAS FLORES 456, COMAS'),
         (ruc('2045678901'), 'DISTRIBUIDORA NORTE S.R.L.', 'AV. TUPAC AMARU 789, CARABAYLLO'),
         ('', 'ROSA QUISPE MAMANI', 'MERCADO CENTRAL PUESTO 12, INDEPENDENCIA'),
         (ruc('2039876543'), 'COMERCIAL ANDINA S.A.', 'CALLE LOS PINOS 321, LOS OLIVOS'),
         (ruc('1045678901'), 'TIENDA EL SOL DE JUAN TORRES', 'AV. PACHACUTEC 654, VILLA EL SALVADOR')]
    # code, index in c, vendor, price list, active, credit limit, credit days, district
    for co, i, ven, lst, act, cre, dias, dist in (
            ('C0001', 0, 'V01', '01', 1, 0, 30, 'SAN MARTIN DE PORRES'), ('C0002', 1, 'V01', '02', 1, 0, 15, 'COMAS'),
            ('C0003', 2, 'V01', '01', 1, 5000, 30, 'CARABAYLLO'), ('C0004', 3, 'V01', '02', 1, 0, 0, 'INDEPENDENCIA'),
            ('C0005', 4, 'V01', '01', 0, 0, 30, 'LOS OLIVOS'), ('C0006', 5, 'V02', '02', 1, 0, 15, 'VILLA EL SALVADOR')):
        ins('clientes', [(EMP, co, c[i][1], c[i][0], ven, co.lower() + '@correo.example', '01-555-%s' % co[1:],
                          'ENCARGADO ' + co, c[i][2], lst, 'LIMA', 'LIMA', dist, act, cre, dias)])
    # tipo_doc, nro_doc, client, issued (days from today), due, neto, saldo, series (tipodocu), tip_item.
    # CxC signs by tip_item, AddArt by tipo_doc (FACT, N/DB owed): both agree on these rows. nro_doc is
    # plain digits and unique, since DelCobro compares it with a number and CxcDocumento finds it alone.
    for t, nro, cli, e, v, neto, saldo, ser, sig in (
            ('FACT', 1201, 'C0001', -45, -15, 1180.0, 1180.0, 'F001', '+'),
            ('FACT', 1235, 'C0001', -10, 20, 590.0, 300.0, 'F001', '+'),
            ('N/CR', 301, 'C0001', -5, -5, 118.0, 118.0, 'F001', '-'),
            ('FACT', 1240, 'C0002', -20, -5, 236.0, 236.0, 'F001', '+'),
            ('N/DB', 45, 'C0002', -3, 12, 59.0, 59.0, 'F001', '+'),
            ('FACT', 1250, 'C0003', -2, 28, 4130.0, 4130.0, 'F001', '+'),
            ('FACT', 8801, 'C0004', -60, -60, 85.5, 85.5, 'B001', '+'),
            ('FACT', 1190, 'C0006', -30, 0, 472.0, 472.0, 'F001', '+')):
        ven = db.execute('SELECT co_ven FROM clientes WHERE co_cli = ?', (cli,)).fetchone()[0]
        ins('docum_cc', [(EMP, t, str(nro), cli, d(e), d(v), ven, neto, saldo, 'SOL', ser, sig)])
    ins('padron', [(r, n, a) for r, n, a in c if r]
        + [(ruc('2071112223'), 'FERRETERIA EL MARTILLO S.A.C.', 'AV. INDUSTRIAL 1020, ATE'),
           (ruc('2060998877'), 'INVERSIONES SANTA ROSA E.I.R.L.', 'JR. HUALLAGA 233, CERCADO DE LIMA'),
           (ruc('1070123456'), 'GARCIA FLORES CARMEN ROSA', 'CALLE LAS GARDENIAS 77, SURCO')])
    ins('correlativo', [('PED', 5000), ('COB', 7000), ('INV', 0), ('F001', 1250), ('B001', 8801)])


def sql_value(v):
    if v is None:
        return 'NULL'
    if isinstance(v, (int, float)):
        return repr(v)
    return "'" + str(v).replace('\r', ' ').replace('\n', ' ').replace("'", "''") + "'"


def inserts(db, table, query, args=(), replace=False):
    """One INSERT line per row of query, whose column names are the app's column names."""
    cur = db.execute(query, args)
    cols = ', '.join(c[0] for c in cur.description)
    verb = 'INSERT OR REPLACE' if replace else 'INSERT'
    return ['%s INTO %s (%s) VALUES (%s)' % (verb, table, cols, ', '.join(map(sql_value, row)))
            for row in cur]


def refill(db, table):
    """A whole unkeyed table the download replaces: empty it, then insert the server's rows."""
    return ['DELETE FROM ' + table] + inserts(db, table, 'SELECT * FROM ' + table)


def bajar(db, q):
    t = q.get('t', '')
    if t == 'valconex':
        return ['GCTS']
    if t == 'paremp':
        cols = ('ruc_emp', 'nom_emp', 'mon_ped', 'por_tigv', 'clc_tot', 'can_dec', 'pre_dec', 'id_producto',
                'temp_char1')
        row = db.execute('SELECT %s FROM par_emp' % ', '.join(cols)).fetchone()
        lines = ['UPDATE par_emp SET ' + ', '.join('%s = %s' % (c, sql_value(v)) for c, v in zip(cols, row))]
        for table in ('moneda', 'forma_pago', 'tipo_doc', 'list_prec', 'vendedor', 't_usuari', 'x_usuari',
                      'almacen', 'm_respon', 'descuentos', 'm_emple', 'm_ccosto', 'm_partida', 'm_actividad'):
            lines += refill(db, table)
        return lines + inserts(db, 'usuario', 'SELECT * FROM usuario', replace=True)
    if t == 'stockart':
        lines = refill(db, 'lin_art')
        lines += inserts(db, 'art', 'SELECT a.*, (SELECT TOTAL(stock_act) FROM stock_art s WHERE s.co_art = a.co_art)'
                                    ' AS stock_act FROM art a', replace=True)
        lines += refill(db, 'art_prec') + refill(db, 'b_produc')
        lines += ['DELETE FROM stock_art'] + inserts(
            db, 'stock_art', 'SELECT s.ruc_emp, s.co_art, s.co_alma, COALESCE(a.des_alm, s.co_alma) AS des_alma, s.stock_act'
                             ' FROM stock_art s LEFT JOIN almacen a ON a.cod_alm = s.co_alma')
        if q.get('img') == 'S':
            lines += refill(db, 'art_foto')
        return lines
    if t == 'clientes':
        ven = q.get('v', '')
        codes = [r[0] for r in db.execute('SELECT co_cli FROM clientes WHERE co_ven = ?', (ven,))]
        total = ("(SELECT TOTAL(saldo * CASE WHEN tip_item = '+' THEN 1 ELSE -1 END) FROM docum_cc d"
                 " WHERE d.co_cli = %s AND d.saldo > 0)")
        lines = inserts(db, 'clientes', 'SELECT c.*, %s AS monto_cxc FROM clientes c WHERE co_ven = ?'
                        % (total % 'c.co_cli'), (ven,), replace=True)
        if codes:
            lines.append('DELETE FROM docum_cc WHERE co_cli IN (%s)' % ', '.join(map(sql_value, codes)))
            lines += inserts(db, 'docum_cc', 'SELECT x.*, %s AS saldoTotal FROM docum_cc x JOIN clientes c'
                                             ' ON c.co_cli = x.co_cli WHERE c.co_ven = ? AND x.saldo > 0'
                                             ' ORDER BY x.co_cli, x.nro_doc' % (total % 'x.co_cli'), (ven,))
        return lines
    return None


def siguiente(db, serie):
    db.execute('INSERT OR IGNORE INTO correlativo VALUES (?, 0)', (serie,))
    db.execute('UPDATE correlativo SET ultimo = ultimo + 1 WHERE serie = ?', (serie,))
    return db.execute('SELECT ultimo FROM correlativo WHERE serie = ?', (serie,)).fetchone()[0]


def pedidos(db, script, data, ahora):
    for p in data:
        if not db.execute('SELECT 1 FROM clientes WHERE co_cli = ?', (p.get('co_cli'),)).fetchone():
            return 'Error: el cliente %s no existe en el servidor' % p.get('co_cli')
    out = []
    for p in data:
        tip = p.get('tip_doc') or ''
        nro = siguiente(db, 'PED')
        serie = (p.get('cdg_tdoc') or tip) if tip in ('F', 'B') else tip
        factura = siguiente(db, serie) if tip in ('F', 'B') else nro
        db.execute('INSERT INTO pedido VALUES (%s)' % ','.join('?' * 19), (
            nro, script, p.get('id_ped'), p.get('co_cli'), p.get('co_ven'), p.get('cod_usr'), p.get('fec_emis'), tip,
            p.get('cdg_tdoc'), p.get('cdg_cpag'), p.get('ped_num'), p.get('por_tdct'), p.get('tot_bruto'),
            p.get('iva'), p.get('tot_neto'), p.get('comentarios'), serie, factura, ahora))
        for r in p.get('renglon') or []:
            db.execute('INSERT INTO reng_pedido VALUES (?,?,?,?,?,?,?)', (
                nro, r.get('co_art'), r.get('total_art'), r.get('prec_vta'), r.get('reng_neto'),
                r.get('dct_pprd'), r.get('dct_fic')))
        if tip in ('F', 'B'):  # an invoice (factura or boleta, told apart by its series) is now owed
            dias = db.execute('SELECT dias FROM forma_pago WHERE cod_fpa = ?', (p.get('cdg_cpag'),)).fetchone()
            hoy = datetime.date.today()
            neto = float(p.get('tot_neto') or 0)
            db.execute('INSERT INTO docum_cc VALUES (?,?,?,?,?,?,?,?,?,?,?,?)', (
                EMP, 'FACT', str(factura), p.get('co_cli'), hoy.isoformat(),
                (hoy + datetime.timedelta(days=dias[0] if dias else 0)).isoformat(), p.get('co_ven'), neto, neto,
                db.execute('SELECT mon_ped FROM par_emp').fetchone()[0], serie, '+'))
        if script == 'c.php':
            out.append({'docum': p.get('id_ped'), 'profit': nro, 'fecha': ahora, 'tipo': tip})
        else:
            out.append({'docum': p.get('id_ped'), 'profit': str(nro), 'fecha': ahora, 'tipo': serie,
                        'factura': str(factura)})
    return {'documento' if script == 'c.php' else 'pedido': out}


def clientes(db, data):
    out = []
    for c in data:
        code, rif = str(c.get('ruc_cli') or '').strip(), str(c.get('cdg_alt') or '').strip()
        otro = rif and db.execute('SELECT co_cli, cdg_lprc FROM clientes WHERE rif = ? AND co_cli <> ?',
                                  (rif, code)).fetchone()
        old = db.execute('SELECT co_cli, cdg_lprc FROM clientes WHERE co_cli = ?', (code,)).fetchone()
        vals = (c.get('des_cli'), rif, c.get('dir_cli'), c.get('tel_cli'), c.get('rep_cli'), c.get('ema_cli'),
                c.get('swt_cli'))
        if otro:
            out.append({'opc': 'E', 'ruc_cli': otro[0], 'cdg_lprc': otro[1]})
        elif old:
            db.execute('UPDATE clientes SET cli_des=?, rif=?, dir_cli=?, tel_cli=?, rep_cli=?, email=?, activo=?'
                       ' WHERE co_cli=?', vals + (code,))
            out.append({'opc': 'U', 'ruc_cli': code, 'cdg_lprc': old[1]})
        else:
            last = db.execute("SELECT MAX(CAST(SUBSTR(co_cli, 2) AS INTEGER)) FROM clientes"
                              " WHERE co_cli LIKE 'C%'").fetchone()[0] or 0
            code = 'C%04d' % (last + 1)
            lst = db.execute('SELECT MIN(cod_list) FROM list_prec WHERE activo = 1').fetchone()[0]
            db.execute('INSERT INTO clientes (ruc_emp, co_cli, cli_des, rif, dir_cli, tel_cli, rep_cli, email, activo,'
                       ' co_ven, cdg_lprc, departa, provincia, distrito, mont_cre, dias_cred)'
                       " VALUES (?,?,?,?,?,?,?,?,?,?,?,'','','',0,0)",
                       (EMP, code) + vals + (c.get('cdg_vend'), lst))
            out.append({'opc': 'I', 'ruc_cli': code, 'cdg_lprc': lst})
    return {'clientes': out}


def cobros(db, data, ahora):
    out = []
    for c in data:
        nro = siguiente(db, 'COB')
        db.execute('INSERT INTO cobro VALUES (?,?,?,?,?,?,?)', (
            nro, c.get('cob_num'), c.get('fec_cob'), c.get('co_cli'), c.get('co_ven'), c.get('monto'), ahora))
        for r in c.get('docum') or []:
            db.execute('INSERT INTO reng_cobro VALUES (?,?,?,?,?,?,?)', (
                nro, r.get('tp_doc_cob'), r.get('doc_num'), r.get('nro_comp'), r.get('neto'), r.get('tipo_orig'),
                r.get('nro_orig')))
            # the paid document's balance goes down; a RIVA retention pays its origin document
            tipo, num = ((r.get('tipo_orig'), r.get('nro_orig')) if r.get('tp_doc_cob') == 'RIVA'
                         else (r.get('tp_doc_cob'), r.get('doc_num')))
            db.execute('UPDATE docum_cc SET saldo = MAX(0, saldo - ?) WHERE tipo_doc = ? AND nro_doc = ?'
                       ' AND co_cli = ?', (float(r.get('neto') or 0), tipo, str(num), c.get('co_cli')))
        out.append({'cobro': c.get('cob_num'), 'profit': nro, 'fecha': ahora})
    return {'cobros': out}


def inventario(db, data, ahora):
    out = []
    for i in data:
        num = str(i.get('num_inv') or '').strip()
        if not db.execute('SELECT 1 FROM inventario WHERE num_inv = ?', (num,)).fetchone():
            num = str(siguiente(db, 'INV'))  # a count sent again under its number is replaced
        db.execute('DELETE FROM reng_inventario WHERE num_inv = ?', (num,))
        db.execute('INSERT OR REPLACE INTO inventario VALUES (?,?,?,?,?,?)', (
            num, i.get('id_inv'), i.get('cdg_loc'), i.get('fec_inv'), i.get('cdg_area'), ahora))
        for r in i.get('renglon') or []:
            db.execute('INSERT INTO reng_inventario VALUES (?,?,?)', (num, r.get('cdg_prod'), r.get('inv_act')))
        out.append({'id_inv': i.get('id_inv'), 'num_inv': num})
    return {'inventario': out}


def cruc(db, nruc):
    row = (db.execute('SELECT cli_des, dir_cli FROM clientes WHERE rif = ? AND rif <> ?', (nruc, '')).fetchone()
           or db.execute('SELECT razon, direccion FROM padron WHERE ruc = ?', (nruc,)).fetchone())
    if not row:
        return 'No se encontro el RUC %s' % nruc
    return json.dumps({'result': {'RazonSocial': row[0], 'Direccion': row[1]}}, ensure_ascii=False)


class Handler(BaseHTTPRequestHandler):
    db = None
    lock = threading.Lock()

    def reply(self, code, text, kind='text/plain'):
        body = text.encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', kind + '; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def script(self):
        url = urlparse(self.path)
        segs = [s for s in url.path.split('/') if s]
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        return (segs[-1] if segs else ''), q

    def do_GET(self):
        name, q = self.script()
        with self.lock:
            if name == 'bajar.php':
                lines = bajar(self.db, q)
                if lines is None:
                    return self.reply(404, 'bajar.php: t=%s no existe\n' % q.get('t', ''))
                return self.reply(200, ''.join(line + '\n' for line in lines))
            if name == 'cruc':
                return self.reply(200, cruc(self.db, q.get('nruc', '').strip()))
        self.reply(404, 'No existe: %s\n' % self.path)

    def do_POST(self):
        name, q = self.script()
        if name not in ('c.php', 'ped.php', 'cli.php', 'cobros_app.php', 'inv.php'):
            return self.reply(404, 'No existe: %s\n' % self.path)
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        text = raw.decode('utf-8', 'replace')  # the charset its Content-Type names
        try:
            data = json.loads(text)
        except ValueError:
            data = None
        if not isinstance(data, list) or not data or not all(isinstance(x, dict) for x in data):
            return self.reply(200, 'Error: se esperaba una lista JSON de registros')
        ahora = datetime.datetime.now().strftime('%Y-%m-%d %H:%M:%S')
        try:
            with self.lock, self.db:
                self.db.execute('INSERT INTO recibido (script, fecha, cuerpo) VALUES (?,?,?)', (name, ahora, text))
                if name in ('c.php', 'ped.php'):
                    out = pedidos(self.db, name, data, ahora)
                elif name == 'cli.php':
                    out = clientes(self.db, data)
                elif name == 'cobros_app.php':
                    out = cobros(self.db, data, ahora)
                else:
                    out = inventario(self.db, data, ahora)
        except (ValueError, TypeError, sqlite3.Error) as e:  # a malformed record: nothing is kept
            out = 'Error: %s' % e
        if isinstance(out, str):
            return self.reply(200, out)
        self.reply(200, json.dumps(out, ensure_ascii=False), 'application/json')


def main():
    ap = argparse.ArgumentParser(description=__doc__.split('\n\n')[0])
    ap.add_argument('--port', type=int, required=True)
    ap.add_argument('--producto', type=int, choices=(0, 1, 2), default=0)
    ap.add_argument('--db', default=':memory:')
    args = ap.parse_args()
    db = sqlite3.connect(args.db, check_same_thread=False)
    with db:
        db.executescript(SCHEMA)
        if not db.execute('SELECT 1 FROM par_emp').fetchone():
            seed(db)
        db.execute('UPDATE par_emp SET id_producto = ?', (args.producto,))
    Handler.db = db
    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print(server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()
    db.close()


if __name__ == '__main__':
    main()
