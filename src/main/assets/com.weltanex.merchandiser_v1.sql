CREATE TABLE client (
    client_id INTEGER PRIMARY KEY,
    client_name VARCHAR,
    visible INTEGER,
    creation_time VARCHAR,
    last_update_time VARCHAR
);
CREATE TABLE channel (
    group_code VARCHAR,
    channel_code VARCHAR PRIMARY KEY,
    channel_name VARCHAR,
    thumbnail VARCHAR,
    visible INTEGER,
    creation_time VARCHAR,
    last_update_time VARCHAR
);
CREATE TABLE area (
    area_code VARCHAR PRIMARY KEY,
    area_name VARCHAR,
    visible INTEGER,
    creation_time VARCHAR,
    last_update_time VARCHAR
);
CREATE TABLE store (
    store_code VARCHAR,
    channel_code VARCHAR,
    address VARCHAR,
    phone VARCHAR,
    area_code VARCHAR,
    opening_hour VARCHAR,
    visible INTEGER,
    creation_time VARCHAR,
    last_update_time VARCHAR,
    PRIMARY KEY (channel_code, store_code)
);
CREATE TABLE users (
    user_id INTEGER,
    client_id INTEGER,
    username VARCHAR,
    password VARCHAR,
    access_level INTEGER,
    visible INTEGER,
    phone VARCHAR,
    email VARCHAR,
    creation_time VARCHAR,
    last_update_time VARCHAR,
    PRIMARY KEY (user_id, client_id)
);
CREATE TABLE osd (
    filename VARCHAR,
    client_id INTEGER,
    channel_code VARCHAR,
    store_code VARCHAR,
    user_id INTEGER,
    start_date VARCHAR,
    end_date VARCHAR,
    task_name VARCHAR,
    visible INTEGER,
    creation_time VARCHAR,
    last_update_time VARCHAR,
    PRIMARY KEY (filename, client_id, channel_code, store_code, user_id, start_date, end_date)
);
CREATE TABLE osd_question (
    filename VARCHAR,
    client_id INTEGER,
    start_date VARCHAR,
    end_date VARCHAR,
    question_column VARCHAR,
    question VARCHAR,
    reason_category VARCHAR,
    option_unlock VARCHAR,
    admin_only INTEGER,
    visible INTEGER,
    creation_time VARCHAR,
    last_update_time VARCHAR,
    PRIMARY KEY (filename, client_id, start_date, end_date, question_column)
);
CREATE TABLE osd_reason (
    reason_category VARCHAR,
    reason_code VARCHAR,
    reason_text VARCHAR,
    input_type INTEGER,
    visible INTEGER,
    creation_time VARCHAR,
    last_update_time VARCHAR,
    PRIMARY KEY (reason_category, reason_code)
);
CREATE TABLE osd_data (
    filename VARCHAR,
    client_id INTEGER,
    channel_code VARCHAR,
    store_code VARCHAR,
    user_id INTEGER,
    start_date VARCHAR,
    end_date VARCHAR,
    question_column VARCHAR,
    answer VARCHAR,
    sync_status INTEGER,
    visible INTEGER,
    creation_time VARCHAR,
    last_update_time VARCHAR,
    PRIMARY KEY (filename, client_id, channel_code, store_code, user_id, start_date, end_date, question_column)
);
CREATE TABLE photo (
    photo_name VARCHAR PRIMARY KEY,
    channel_code VARCHAR,
    store_code VARCHAR,
    client_id INTEGER,
    user_id INTEGER,
    filename VARCHAR,
    start_date VARCHAR,
    end_date VARCHAR,
    question_column VARCHAR,
    admin_only INTEGER,
    sync_status INTEGER,
    creation_time VARCHAR,
    last_update_time VARCHAR
);
CREATE VIEW store_view AS
    SELECT s.store_code, s.channel_code, s.address, s.phone, s.area_code, s.opening_hour,
    s.creation_time, s.last_update_time,
    (s.visible AND o.visible) AS visible,
    o.user_id, o.start_date, o.end_date,
    a.area_name,
    (SELECT MAX(d.last_update_time) FROM osd_data d
        WHERE d.channel_code = s.channel_code AND d.store_code = s.store_code AND d.user_id = o.user_id
    ) AS last_store_time
    FROM osd o
    JOIN store s ON s.channel_code = o.channel_code AND s.store_code = o.store_code
    LEFT JOIN area a ON a.area_code = s.area_code
;
CREATE VIEW osd_question_view AS
    SELECT q.filename, q.client_id, q.start_date, q.end_date, q.question_column, q.question,
    q.reason_category, q.option_unlock, q.admin_only, q.creation_time, q.last_update_time,
    (o.visible AND q.visible) AS visible,
    c.client_name, o.user_id, o.channel_code, o.store_code, o.task_name,
    d.answer,
    (SELECT r.input_type FROM osd_reason r
        WHERE r.reason_category = q.reason_category AND r.visible = 1 LIMIT 1
    ) AS input_type,
    (SELECT p.photo_name FROM photo p
        WHERE p.filename = o.filename AND p.client_id = o.client_id
        AND p.channel_code = o.channel_code AND p.store_code = o.store_code
        AND p.user_id = o.user_id AND p.start_date = o.start_date AND p.end_date = o.end_date
        AND p.question_column = q.question_column
        ORDER BY p.creation_time DESC LIMIT 1
    ) AS photo_name
    FROM osd o
    JOIN osd_question q ON q.filename = o.filename AND q.client_id = o.client_id
        AND q.start_date = o.start_date AND q.end_date = o.end_date
    LEFT JOIN client c ON c.client_id = o.client_id
    LEFT JOIN osd_data d ON d.filename = o.filename AND d.client_id = o.client_id
        AND d.channel_code = o.channel_code AND d.store_code = o.store_code
        AND d.user_id = o.user_id AND d.start_date = o.start_date AND d.end_date = o.end_date
        AND d.question_column = q.question_column
;
